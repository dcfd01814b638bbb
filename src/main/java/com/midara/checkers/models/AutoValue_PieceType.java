/*
 * Describes a piece by its owning side, required non-null, and whether it is a king, with value
 * equality, hashing and text form over both. Equal contents compare equal across instances, so
 * BoardState's map comparison works by content, and a crowned piece differs from its plain form
 * only in isKing.
 */
package com.midara.checkers.models;

final class AutoValue_PieceType extends PieceType {

  private final Side side;
  private final boolean isKing;

  AutoValue_PieceType(
      Side side,
      boolean isKing) {
    if (side == null) {
      throw new NullPointerException("Null side");
    }
    this.side = side;
    this.isKing = isKing;
  }

  @Override
  public Side side() {
    return side;
  }

  @Override
  public boolean isKing() {
    return isKing;
  }

  @Override
  public String toString() {
    return "PieceType{"
        + "side=" + side
        + ", isKing=" + isKing
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof PieceType) {
      PieceType that = (PieceType) o;
      return ((this.side.equals(that.side()))
          && (this.isKing == that.isKing()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.side.hashCode();
    h *= 1000003;
    h ^= this.isKing ? 1231 : 1237;
    return h;
  }

}
