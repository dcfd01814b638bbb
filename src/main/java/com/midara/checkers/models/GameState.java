package com.midara.checkers.models;

import com.google.common.collect.ImmutableSet;
import com.midara.checkers.models.rules.Ruleset;

import java.io.Serializable;

/**
 * Captures the complete game state during a game.
 */
public abstract class GameState implements Serializable {
  public static GameState create(
      Ruleset ruleset,
      BoardState board) {
    // The ruleset carries over to every state made by applyTurnIfLegal; only the board is
    // replaced.
    return new AutoValue_GameState(ruleset, board);
  }

  /**
   * Returns the rules that govern game play.
   */
  public abstract Ruleset ruleset();

  /** Returns the state of the board. */
  public abstract BoardState board();

  /** Returns the set of the legal turns in this state. */
  public ImmutableSet<Turn> legalTurns() {
    // AutoValue_GameState caches the result, so legalTurnsFrom, getLocationsThatCanMove and
    // applyTurnIfLegal ask the ruleset only once per state.
    return ruleset().legalTurnsFrom(board());
  }

  /**
   * Alternate form of {@link #legalTurns()} that accepts a starting position to filter the
   * resulting set of legal turns.
   *
   * @param startLocation Desired starting location for any returned turns.
   */
  public ImmutableSet<Turn> legalTurnsFrom(Location startLocation) {
    ImmutableSet.Builder<Turn> builder = ImmutableSet.builder();
    for (Turn turn : legalTurns()) {
      // Matched by Location equality; a square with no legal turn gives an empty set.
      if (turn.startLocation().equals(startLocation)) {
        builder.add(turn);
      }
    }
    return builder.build();
  }

  /** Returns the start locations of all legal turns in this state. */
  public ImmutableSet<Location> getLocationsThatCanMove() {
    // A set, so a square that starts several legal turns appears once.
    ImmutableSet.Builder<Location> builder = ImmutableSet.builder();
    for (Turn turn : legalTurns()) {
      builder.add(turn.startLocation());
    }
    return builder.build();
  }

  /** Returns true if the game is in a state in which no further turns are possible. */
  public boolean isGameOver() {
    return ruleset().isGameOver(board());
  }

  /**
   * Returns the winner of this board state as decided by the ruleset.
   */
  public Side winnerSide() {
    return ruleset().winnerSide(board());
  }

  /**
   * Returns a new game state by applying the specified turn to this game state.
   */
  public GameState applyTurnIfLegal(Turn turn) {
    // The turn must equal one the ruleset produced, including every move and capture flag;
    // otherwise nothing is applied.
    if (!legalTurns().contains(turn)) {
      throw new IllegalTurnException("Not a legal turn");
    }

    return GameState.create(ruleset(), board().applyTurn(turn));
  }
}
