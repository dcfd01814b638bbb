/*
 * Turn implementation that computes endLocation() and locationsTraversed() once per instance from
 * the superclass on first call, under a lock on this, and reuses them. Both derive only from the
 * final start location and move list, so the cached values stay valid; a null result from either
 * superclass method throws NullPointerException.
 */
package com.midara.checkers.models;

import com.google.common.collect.ImmutableList;

final class AutoValue_Turn extends $AutoValue_Turn {

  private volatile Location endLocation;
  private volatile ImmutableList<Location> locationsTraversed;

  AutoValue_Turn(
      Location startLocation,
      ImmutableList<Move> moves) {
    super(startLocation, moves);
  }

  @Override
  public Location endLocation() {
    if (endLocation == null) {
      synchronized (this) {
        if (endLocation == null) {
          endLocation = super.endLocation();
          if (endLocation == null) {
            throw new NullPointerException("endLocation() cannot return null");
          }
        }
      }
    }
    return endLocation;
  }

  @Override
  public ImmutableList<Location> locationsTraversed() {
    if (locationsTraversed == null) {
      synchronized (this) {
        if (locationsTraversed == null) {
          locationsTraversed = super.locationsTraversed();
          if (locationsTraversed == null) {
            throw new NullPointerException("locationsTraversed() cannot return null");
          }
        }
      }
    }
    return locationsTraversed;
  }

}
