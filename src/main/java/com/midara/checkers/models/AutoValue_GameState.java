/*
 * GameState implementation that caches four derived results: locations that can move, legal turns,
 * the game-over flag and the winner. Each is computed by the superclass method on its first call,
 * under a lock on this, and returned from the field afterwards. A null result from any
 * object-valued method throws NullPointerException instead of being cached, so those superclass
 * methods must not return null.
 */
package com.midara.checkers.models;

import com.google.common.collect.ImmutableSet;
import com.midara.checkers.models.rules.Ruleset;

final class AutoValue_GameState extends $AutoValue_GameState {

  private volatile ImmutableSet<Location> getLocationsThatCanMove;
  private volatile ImmutableSet<Turn> legalTurns;
  private volatile boolean isGameOver;
  /**
   * A separate flag is needed because a boolean has no null to mean "not yet computed"; isGameOver
   * is written before the flag, so a thread that sees the flag true also sees the value.
   */
  private volatile boolean isGameOver$Memoized;
  private volatile Side winnerSide;

  AutoValue_GameState(
      Ruleset ruleset,
      BoardState board) {
    super(ruleset, board);
  }

  @Override
  public ImmutableSet<Location> getLocationsThatCanMove() {
    if (getLocationsThatCanMove == null) {
      synchronized (this) {
        if (getLocationsThatCanMove == null) {
          getLocationsThatCanMove = super.getLocationsThatCanMove();
          if (getLocationsThatCanMove == null) {
            throw new NullPointerException("getLocationsThatCanMove() cannot return null");
          }
        }
      }
    }
    return getLocationsThatCanMove;
  }

  @Override
  public ImmutableSet<Turn> legalTurns() {
    if (legalTurns == null) {
      synchronized (this) {
        if (legalTurns == null) {
          legalTurns = super.legalTurns();
          if (legalTurns == null) {
            throw new NullPointerException("legalTurns() cannot return null");
          }
        }
      }
    }
    return legalTurns;
  }

  @Override
  public boolean isGameOver() {
    if (!isGameOver$Memoized) {
      synchronized (this) {
        if (!isGameOver$Memoized) {
          isGameOver = super.isGameOver();
          isGameOver$Memoized = true;
        }
      }
    }
    return isGameOver;
  }

  @Override
  public Side winnerSide() {
    // Because null means "not computed", the superclass must return a Side such as NONE when there
    // is no winner; Game.getWinner calls this only once the board reports game over.
    if (winnerSide == null) {
      synchronized (this) {
        if (winnerSide == null) {
          winnerSide = super.winnerSide();
          if (winnerSide == null) {
            throw new NullPointerException("winnerSide() cannot return null");
          }
        }
      }
    }
    return winnerSide;
  }

}
