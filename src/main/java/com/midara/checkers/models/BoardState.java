/*
 * Snapshot of a square board: its size, whose turn it is, and a map from Location to PieceType.
 * New states are made through the Builder, and toBuilder copies the piece map, so applyTurn edits
 * only the copy and leaves this state as it was. applyTurn replays a turn's moves in order,
 * clearing jumped squares on captures, crowns a piece that ends on its far row, and hands play to
 * the other side. Instances are built as the caching subclass, so locations() is computed once per
 * board.
 */
package com.midara.checkers.models;

import com.google.common.collect.ImmutableSet;

import java.io.Serializable;
import java.util.HashMap;

public abstract class BoardState implements Serializable {

  private static BoardState create(Builder builder) {
    return new AutoValue_BoardState(
        builder.size,
        builder.sideToPlay,
        builder.piecesByLocation);
  }

  public static Builder builder() {
    return new Builder();
  }

  abstract public int size();
  abstract public Side sideToPlay();
  abstract public HashMap<Location, PieceType> piecesByLocation();

  public final Builder toBuilder() {
    return new Builder(this);
  }

  /**
   * Lists every square with x and y in 0..size-1, including squares no piece can use; size 8 gives
   * 64 locations.
   */
  public ImmutableSet<Location> locations() {
    ImmutableSet.Builder<Location> builder = ImmutableSet.builder();
    for (int x = 0; x < size(); x++) {
      for (int y = 0; y < size(); y++) {
        builder.add(Location.create(x, y));
      }
    }
    return builder.build();
  }

  /**
   * Each move is relative to where the previous one ended: from (2,2), captures (+2,+2) then
   * (+2,-2) land on (4,4) then (6,2). Jumped squares are taken from the position before that step.
   * Throws IllegalArgumentException when the start square is empty.
   */
  public BoardState applyTurn(Turn turn) {
    Location startLocation = turn.startLocation();
    PieceType pieceToMove = piecesByLocation().get(startLocation);
    if (pieceToMove == null) {
      throw new IllegalArgumentException();
    }

    Builder newBoardBuilder = toBuilder();
    for (Move move : turn.moves()) {
      if (move == null) {
        throw new IllegalTurnException("Move list contains null");
      }
      if (move.isCapture()) {
        for (Location locationToClear: move.jumpedLocations(startLocation)) {
          newBoardBuilder.clearLocation(locationToClear);
        }
      }

      // Move the piece in the new board state.
      Location prevLocation = startLocation;
      startLocation = startLocation.plusMove(move);
      // Clearing the old square before placing keeps the piece on the board even for a move with a
      // zero offset.
      newBoardBuilder.clearLocation(prevLocation).setPieceAtLocation(pieceToMove, startLocation);
    }

    // Kinging
    if (
        (pieceToMove.side() == Side.PLAYER1 && startLocation.y() == size() - 1) ||
        (pieceToMove.side() == Side.PLAYER2 && startLocation.y() == 0)) {
      newBoardBuilder.setPieceAtLocation(pieceToMove.crowned(), startLocation);
    }

    return newBoardBuilder.setSideToPlay(sideToPlay().otherSide()).build();
  }

  /**
   * Defaults are size 2, Side.NONE and an empty map.
   */
  public static class Builder {
    private int size = 2;
    private Side sideToPlay = Side.NONE;
    private HashMap<Location, PieceType> piecesByLocation = new HashMap<>();

    private Builder() {}

    private Builder(BoardState previous) {
      size = previous.size();
      sideToPlay = previous.sideToPlay();
      // Copying the map keeps builder edits from reaching the state it was made from.
      piecesByLocation = new HashMap<>(previous.piecesByLocation());
    }

    public BoardState build() {
      return BoardState.create(this);
    }
    public Builder clearLocation(Location location) {
      piecesByLocation.remove(location);
      return this;
    }

    public Builder setPieceAtLocation(PieceType pieceType, Location location) {
      piecesByLocation.put(location, pieceType);
      return this;
    }

    public Builder setSideToPlay(Side side) {
      sideToPlay = side;
      return this;
    }

    public Builder setSize(int size){
      this.size = size;
      return this;
    }
  }
}
