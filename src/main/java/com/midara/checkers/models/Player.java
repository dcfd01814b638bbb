package com.midara.checkers.models;

import java.io.Serializable;

/**
 * Abstraction for players whether they be human or computer players. Player instances are
 * essentially the "brains" behind who is taking the next turn.
 */
public interface Player extends Serializable {

  /**
   * Starts up the player specific logic necessary to take a turn given the specified state. This
   * may be a human player waiting for a button click or it may be a computer player making a move
   * on a background thread. Once the due diligence is done to select a particular Turn the given
   * callback is called with the result.
   */
  void yourTurn(GameState state, Game.TurnCallback callback);

  /**
   * This could be invoked upon the game ending early in which case the player can cleanup any
   * asynchronous tasks to avoid additional turn taking hijinks.
   */
  void abortTurn();
}
