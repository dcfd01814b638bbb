/*
 * Adds a lazily computed, cached initial board to the settings held by the superclass. The
 * constructor only forwards the nine settings.
 */
package com.midara.checkers.models.rules;

import com.midara.checkers.models.BoardState;

final class AutoValue_Ruleset extends $AutoValue_Ruleset {

    /**
     * volatile, so a thread that sees a non-null value also sees the fully built board that was
     * published under the lock.
     */
    private volatile BoardState initialState;

    AutoValue_Ruleset(
            int boardSize,
            KingsBehavior kingsBehavior,
            CaptureRemoval captureRemoval,
            CaptureRequirements captureRequirements,
            boolean menCanCaptureBackwards,
            PlaySquares playSquares,
            BoardSquareColors boardSquareColors,
            FirstPlayerColor firstPlayerColor,
            int flagResourceId) {
        super(boardSize, kingsBehavior, captureRemoval, captureRequirements, menCanCaptureBackwards, playSquares,
                boardSquareColors, firstPlayerColor, flagResourceId);
    }

    @Override
    public BoardState initialState() {
        // Double-checked locking. The unlocked read skips the lock once the board is cached, and
        // the second check stops two threads from both computing it. A null result is stored
        // before the throw, so a later call tries again.
        if (initialState == null) {
            synchronized (this) {
                if (initialState == null) {
                    initialState = super.initialState();
                    if (initialState == null) {
                        throw new NullPointerException("initialState() cannot return null");
                    }
                }
            }
        }
        return initialState;
    }
}
