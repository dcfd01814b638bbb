package com.midara.checkers.models.rules;

/**
 * Colour abstraction used for both board squares and checker pieces.
 */
public enum ColorType {
    /**
     * Shared by square colours and side colours, so a new value affects both.
     */
    DARK,
    LIGHT
}
