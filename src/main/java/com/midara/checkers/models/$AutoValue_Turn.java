/*
 * Holds a turn's start Location and its ordered list of moves, both required non-null, with value
 * equality and hashing over both. Order matters: the same moves in another order make a different
 * turn, since list equality is positional.
 */
package com.midara.checkers.models;

import com.google.common.collect.ImmutableList;

abstract class $AutoValue_Turn extends Turn {

  private final Location startLocation;
  private final ImmutableList<Move> moves;

  $AutoValue_Turn(
      Location startLocation,
      ImmutableList<Move> moves) {
    if (startLocation == null) {
      throw new NullPointerException("Null startLocation");
    }
    this.startLocation = startLocation;
    // Only null is rejected; an empty move list passes this check.
    if (moves == null) {
      throw new NullPointerException("Null moves");
    }
    this.moves = moves;
  }

  @Override
  public Location startLocation() {
    return startLocation;
  }

  @Override
  public ImmutableList<Move> moves() {
    return moves;
  }

  @Override
  public String toString() {
    return "Turn{"
        + "startLocation=" + startLocation
        + ", moves=" + moves
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Turn) {
      Turn that = (Turn) o;
      return ((this.startLocation.equals(that.startLocation()))
          && (this.moves.equals(that.moves())));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.startLocation.hashCode();
    h *= 1000003;
    h ^= this.moves.hashCode();
    return h;
  }

}
