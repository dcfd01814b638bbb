package com.midara.checkers.models;

/**
 * Possible outcomes of a game.
 */
public enum Outcome {
  /**
   * Declaration order sets ordinal() and compareTo (LOSE < DRAW < WIN); reordering changes both.
   */
  LOSE,

  DRAW,

  WIN,
}
