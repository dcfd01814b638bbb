package com.midara.checkers.models;

/**
 * A player or team.
 */
public enum Side {
  PLAYER1, PLAYER2, NONE;

  /**
   * Returns the other side.  If you call this on {@link #NONE}, you will get {@link #NONE} back.
   */
  public Side otherSide() {
    // NONE and any other constant map to NONE, so the result is never null.
    switch (this) {
      case PLAYER1:
        return PLAYER2;

      case PLAYER2:
        return PLAYER1;

      case NONE:
      default:
        return NONE;
    }
  }
}
