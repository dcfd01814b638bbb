/*
 * BoardState implementation that computes locations() once per instance on first call and reuses
 * it; the set depends only on size, which is final here.
 */
package com.midara.checkers.models;

import com.google.common.collect.ImmutableSet;

import java.util.HashMap;

final class AutoValue_BoardState extends $AutoValue_BoardState {

  private volatile ImmutableSet<Location> locations;

  AutoValue_BoardState(
      int size,
      Side sideToPlay,
      HashMap<Location, PieceType> piecesByLocation) {
    super(size, sideToPlay, piecesByLocation);
  }

  @Override
  public ImmutableSet<Location> locations() {
    // Double-checked locking: the volatile field lets the unlocked read see a fully built set, and
    // the check repeated under the lock stops two threads from both computing it.
    if (locations == null) {
      synchronized (this) {
        if (locations == null) {
          locations = super.locations();
          if (locations == null) {
            throw new NullPointerException("locations() cannot return null");
          }
        }
      }
    }
    return locations;
  }

}
