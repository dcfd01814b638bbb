package com.midara.checkers.models.ai;

import com.midara.checkers.models.Side;

import java.io.Serializable;

/** Represents a payoff for the possible outcomes of a choice. Used to evaluate the gamestate. */
abstract class Payoff implements Serializable {
  public static Payoff create(Side player, float value) {
    // Stored as PLAYER1 sees it: create(PLAYER2, 3) holds -3, and valueFor(PLAYER2) reads 3 back.
    // NONE always stores 0.
    switch (player) {
      case PLAYER1:
        return new AutoValue_Payoff(value);

      case PLAYER2:
        return new AutoValue_Payoff(-value);

      default:
        return new AutoValue_Payoff(0.0F);
    }
  }

  /** Returns the raw value of the payoff, as seen by player one. */
  abstract float rawValue();

  /** Returns the payoff value from the given player's perspective. */
  public final float valueFor(Side player) {
    switch (player) {
      case PLAYER1:
        return rawValue();

      case PLAYER2:
        return -rawValue();

      // NONE reads every payoff as 0.
      default:
        return 0.0F;
    }
  }
}
