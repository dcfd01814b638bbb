package com.midara.checkers.models.rules;

import com.midara.checkers.models.Side;

/**
 * The color identity of the players, or sides as identified by the library.
 */
public enum FirstPlayerColor {

    LIGHT, DARK;

    /**
     * Returns the color of the specified side.
     * @param side The side.
     * @return The side's color.
     */
    public ColorType getSideColor(Side side) {
        // A null side gives null instead of throwing. LIGHT makes PLAYER1 light and PLAYER2 dark,
        // and DARK is the reverse.
        if (side != null) {
            switch (this) {
                case LIGHT:
                    switch (side) {
                        case PLAYER1:
                            return ColorType.LIGHT;
                        case PLAYER2:
                            return ColorType.DARK;
                    }
                case DARK:
                    switch (side) {
                        case PLAYER1:
                            return ColorType.DARK;
                        case PLAYER2:
                            return ColorType.LIGHT;
                    }
            }
        }
        return null;
    }
}
