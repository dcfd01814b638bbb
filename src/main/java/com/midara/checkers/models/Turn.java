package com.midara.checkers.models;

import com.google.common.collect.ImmutableList;

import java.io.Serializable;
import java.util.List;

/**
 * Value class representing a turn where the player moves. A turn consists of a start location and
 * a sequence of moves made from it.
 */
public abstract class Turn implements Serializable {
  public static Turn create(
      Location location,
      List<Move> moves) {
    // copyOf snapshots the caller's list, so later edits to it don't reach the turn; a null
    // element makes it throw.
    return new AutoValue_Turn(location, ImmutableList.copyOf(moves));
  }

  public static Turn create(
      Location location,
      Move... moves) {
    return new AutoValue_Turn(location, ImmutableList.copyOf(moves));
  }

  /** Returns the location where this turn begins. */
  public abstract Location startLocation();

  /** Returns the moves that make this turn. */
  public abstract ImmutableList<Move> moves();

  /** Concatenates the current turn with another and returns the joined turn. */
  public final Turn plusTurn(Turn otherTurn) {
    // The start location of otherTurn is ignored; only its moves are appended after this turn's
    // moves.
    return Turn.create(
        startLocation(),
        ImmutableList.<Move>builder().addAll(moves()).addAll(otherTurn.moves()).build());
  }

  /**
   * Returns the ending location for this turn, which may be the same as the start location in the
   * case where the piece does not move in this turn.
   */
  public Location endLocation() {
    // With no moves the end is the start itself.
    Location position = startLocation();
    for (Move move : moves()) {
      position = position.plusMove(move);
    }
    return position;
  }

  /** Returns the positions that are traversed by this turn. */
  public ImmutableList<Location> locationsTraversed() {
    ImmutableList.Builder<Location> builder = ImmutableList.builder();
    builder.add(startLocation());

    Location position = startLocation();
    for (Move move : moves()) {
      // Jumped squares come before the landing square: a [2,2] move from (0,0) adds (1,1), then
      // (2,2), after the start (0,0).
      builder.addAll(move.jumpedLocations(position));
      position = position.plusMove(move);
      builder.add(position);
    }

    return builder.build();
  }
}
