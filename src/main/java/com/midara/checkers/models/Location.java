package com.midara.checkers.models;

import java.io.Serializable;
import java.util.Locale;

/**
 * Index by x and y position starting at 0.
 */
public abstract class Location implements Serializable {
  public static Location create(int x, int y) {
    return new AutoValue_Location(x, y);
  }

  public abstract int x();
  public abstract int y();

  /**
   * Returns the location you get to by beginning at this location and applying the given move.
   */
  public Location plusMove(Move move) {
    // No bounds check: (0,0) plus [-1,-1] gives (-1,-1), off any board.
    return create(x() + move.dx(), y() + move.dy());
  }

  @Override public final String toString() {
    // Locale.US keeps the digits ASCII whatever the device locale.
    return String.format(Locale.US, "(%d,%d)", x(), y());
  }
}
