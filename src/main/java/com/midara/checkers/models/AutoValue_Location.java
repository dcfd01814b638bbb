/*
 * Board coordinate with value equality and hashing on x and y, which lets Locations serve as keys
 * in BoardState's piece map and members of ImmutableSets. No toString is defined at this level.
 */
package com.midara.checkers.models;

final class AutoValue_Location extends Location {

  private final int x;
  private final int y;

  AutoValue_Location(
      int x,
      int y) {
    this.x = x;
    this.y = y;
  }

  @Override
  public int x() {
    return x;
  }

  @Override
  public int y() {
    return y;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Location) {
      Location that = (Location) o;
      return ((this.x == that.x())
          && (this.y == that.y()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.x;
    h *= 1000003;
    h ^= this.y;
    return h;
  }

}
