/*
 * Move implementation that computes intermediateMoves() once per instance on first call, under a
 * lock on this, and returns the stored list after that; the inputs dx, dy and isCapture are final,
 * so the cached list stays valid.
 */
package com.midara.checkers.models;

import com.google.common.collect.ImmutableList;

final class AutoValue_Move extends $AutoValue_Move {

  private volatile ImmutableList<Move> intermediateMoves;

  AutoValue_Move(
      int dx,
      int dy,
      boolean isCapture) {
    super(dx, dy, isCapture);
  }

  @Override
  protected ImmutableList<Move> intermediateMoves() {
    if (intermediateMoves == null) {
      synchronized (this) {
        if (intermediateMoves == null) {
          intermediateMoves = super.intermediateMoves();
          if (intermediateMoves == null) {
            throw new NullPointerException("intermediateMoves() cannot return null");
          }
        }
      }
    }
    return intermediateMoves;
  }

}
