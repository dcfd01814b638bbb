package com.midara.checkers.models.rules;

/**
 * Conditions for removing captured pieces from the board.
 */
public enum CaptureRemoval {

    /**
     * Captured pieces are only removed at the end of the turn.
     */
    AT_END_OF_TURN,

    /**
     * Captured pieces are removed immediately, but a piece may not make a 180 degree turn during a multi-jump.
     */
    IMMEDIATE_BUT_NO_180_TURNS
}
