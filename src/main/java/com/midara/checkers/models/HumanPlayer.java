/*
 * Forwards turn requests and aborts to a delegate supplied at run time; while no delegate is set,
 * both calls do nothing and the turn callback is never invoked.
 */
package com.midara.checkers.models;

import java.io.Serializable;

public class HumanPlayer implements Player, Serializable {
  /** Receives the turn requests forwarded by this player. */
  public interface Delegate extends Player {
  }

  /**
   * Transient, so after deserialization this is null until setDelegate is called again.
   */
  private transient Delegate delegate;

  @Override public void yourTurn(GameState state, Game.TurnCallback callback) {
    if (delegate != null) {
      delegate.yourTurn(state, callback);
    }
  }

  @Override public void abortTurn() {
    if (delegate != null) {
      delegate.abortTurn();
    }
  }

  public void setDelegate(Delegate newDelegate) {
    this.delegate = newDelegate;
  }
}
