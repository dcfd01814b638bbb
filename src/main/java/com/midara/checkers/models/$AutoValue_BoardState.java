/*
 * Holds a board's size, side to play and piece map, rejecting a null side or map when constructed,
 * and defines equality, hashing and text form over exactly those three fields. The map is stored
 * as passed, not copied, so equality and hash follow its contents at the moment they are called.
 * Any BoardState with the same three values compares equal.
 */
package com.midara.checkers.models;

import java.util.HashMap;

abstract class $AutoValue_BoardState extends BoardState {

  private final int size;
  private final Side sideToPlay;
  private final HashMap<Location, PieceType> piecesByLocation;

  $AutoValue_BoardState(
      int size,
      Side sideToPlay,
      HashMap<Location, PieceType> piecesByLocation) {
    this.size = size;
    if (sideToPlay == null) {
      throw new NullPointerException("Null sideToPlay");
    }
    this.sideToPlay = sideToPlay;
    if (piecesByLocation == null) {
      throw new NullPointerException("Null piecesByLocation");
    }
    this.piecesByLocation = piecesByLocation;
  }

  @Override
  public int size() {
    return size;
  }

  @Override
  public Side sideToPlay() {
    return sideToPlay;
  }

  @Override
  public HashMap<Location, PieceType> piecesByLocation() {
    return piecesByLocation;
  }

  @Override
  public String toString() {
    return "BoardState{"
        + "size=" + size
        + ", sideToPlay=" + sideToPlay
        + ", piecesByLocation=" + piecesByLocation
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof BoardState) {
      BoardState that = (BoardState) o;
      // Reads the other side through its accessors, so any BoardState implementation with the same
      // size, side and map contents is equal.
      return ((this.size == that.size())
          && (this.sideToPlay.equals(that.sideToPlay()))
          && (this.piecesByLocation.equals(that.piecesByLocation())));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is folded in by multiplying by 1000003 and XOR-ing; for size 8 the first step
    // gives 1000003 ^ 8 = 1000011.
    int h = 1;
    h *= 1000003;
    h ^= this.size;
    h *= 1000003;
    h ^= this.sideToPlay.hashCode();
    h *= 1000003;
    h ^= this.piecesByLocation.hashCode();
    return h;
  }

}
