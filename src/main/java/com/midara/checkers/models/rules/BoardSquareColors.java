package com.midara.checkers.models.rules;

import com.midara.checkers.models.Location;

/**
 * The colouring of the board squares.
 */
public enum BoardSquareColors {

    /**
     * All light squares.
     */
    ALL_LIGHT,

    /**
     * The color of a square is determined by whether the sum of its coordinates is odd or even.
     */
    NEAR_RIGHT_IS_LIGHT;

    /**
     * Returns the square color.
     * @param location The square location.
     * @return The square color.
     */
    public ColorType getSquareColor(Location location) {
        switch (this) {
            case ALL_LIGHT:
                return ColorType.LIGHT;
            case NEAR_RIGHT_IS_LIGHT:
                // An even coordinate sum is dark, so (0,0) is dark and (1,0) is light. A negative
                // odd sum gives -1 here, so it counts as light.
                boolean isDark = (location.x() + location.y()) % 2 == 0;
                return isDark ? ColorType.DARK : ColorType.LIGHT;
            default:
                throw new IllegalStateException("This enum value is not handled");
        }
    }
}
