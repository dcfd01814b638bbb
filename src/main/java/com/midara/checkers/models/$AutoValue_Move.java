/*
 * Holds a move's offset dx, dy and whether it captures, with value equality and hashing over all
 * three; no toString is defined at this level.
 */
package com.midara.checkers.models;

abstract class $AutoValue_Move extends Move {

  private final int dx;
  private final int dy;
  private final boolean isCapture;

  $AutoValue_Move(
      int dx,
      int dy,
      boolean isCapture) {
    this.dx = dx;
    this.dy = dy;
    this.isCapture = isCapture;
  }

  @Override
  public int dx() {
    return dx;
  }

  @Override
  public int dy() {
    return dy;
  }

  @Override
  public boolean isCapture() {
    return isCapture;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Move) {
      Move that = (Move) o;
      return ((this.dx == that.dx())
          && (this.dy == that.dy())
          && (this.isCapture == that.isCapture()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.dx;
    h *= 1000003;
    h ^= this.dy;
    h *= 1000003;
    // 1231 and 1237 are the values Boolean.hashCode uses, so a capture and a plain move with the
    // same offset hash differently.
    h ^= this.isCapture ? 1231 : 1237;
    return h;
  }

}
