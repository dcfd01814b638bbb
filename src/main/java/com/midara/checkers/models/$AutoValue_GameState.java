/*
 * Pairs a Ruleset with a BoardState, both required non-null, with equality and hashing over both.
 * Two states with the same rules and the same position, including side to play, compare equal;
 * Game.canOfferDraw counts repeated states with this equality.
 */
package com.midara.checkers.models;

import com.midara.checkers.models.rules.Ruleset;

abstract class $AutoValue_GameState extends GameState {

  private final Ruleset ruleset;
  private final BoardState board;

  $AutoValue_GameState(
      Ruleset ruleset,
      BoardState board) {
    if (ruleset == null) {
      throw new NullPointerException("Null ruleset");
    }
    this.ruleset = ruleset;
    if (board == null) {
      throw new NullPointerException("Null board");
    }
    this.board = board;
  }

  @Override
  public Ruleset ruleset() {
    return ruleset;
  }

  @Override
  public BoardState board() {
    return board;
  }

  @Override
  public String toString() {
    return "GameState{"
        + "ruleset=" + ruleset
        + ", board=" + board
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof GameState) {
      GameState that = (GameState) o;
      // Board equality in turn compares size, side to play and the full piece map.
      return ((this.ruleset.equals(that.ruleset()))
          && (this.board.equals(that.board())));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.ruleset.hashCode();
    h *= 1000003;
    h ^= this.board.hashCode();
    return h;
  }

}
