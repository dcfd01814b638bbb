package com.midara.checkers.models.rules;

/**
 * The behavior of king pieces.
 */
public enum KingsBehavior {

    /**
     * King moves one square at a time, like a man.
     */
    NOT_FLYING,

    /**
     * King can move any distance, and stops immediately after a capture.
     */
    FLYING_STOP_IMMEDIATELY_AFTER_CAPTURE,

    /**
     * King can move any distance, and can stop anywhere after a capture.
     */
    FLYING_STOP_ANYWHERE_AFTER_CAPTURE,

}
