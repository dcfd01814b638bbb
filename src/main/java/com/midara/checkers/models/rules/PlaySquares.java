/*
 * Decides where men start and which single-square steps each piece type may take, for one
 * orthogonal and two diagonal layouts. initialState fills a board builder with men for both sides
 * and gives PLAYER1 the first move. stepMoves returns shared immutable step sets chosen by layout,
 * king status and side. PLAYER1 men move towards higher y, PLAYER2 men towards lower y, and kings
 * in both directions.
 */
package com.midara.checkers.models.rules;

import com.google.common.collect.ImmutableSet;
import com.midara.checkers.models.BoardState;
import com.midara.checkers.models.Location;
import com.midara.checkers.models.Move;
import com.midara.checkers.models.PieceType;
import com.midara.checkers.models.Side;

public enum PlaySquares {
    ORTHOGONAL, DIAGONAL_NEAR_RIGHT_SINGLE_CORNER, DIAGONAL_NEAR_RIGHT_DOUBLE_CORNER;

    /**
     * Steps are (dx, dy) offsets, with north meaning y + 1.
     */
    private static final Move STEP_N = Move.create(0, 1, false);
    private static final Move STEP_S = Move.create(0, -1, false);
    private static final Move STEP_E = Move.create(1, 0, false);
    private static final Move STEP_W = Move.create(-1, 0, false);

    /**
     * Orthogonal men may step sideways or forward but never back; the king set adds the backward
     * step.
     */
    private static final ImmutableSet<Move> P1_ORTHO_STEPS = ImmutableSet.of(STEP_E, STEP_W, STEP_N);
    private static final ImmutableSet<Move> P2_ORTHO_STEPS = ImmutableSet.of(STEP_E, STEP_W, STEP_S);
    private static final ImmutableSet<Move> KING_ORTHO_STEPS = ImmutableSet.of(STEP_E, STEP_W, STEP_N, STEP_S);

    private static final Move STEP_NE = Move.create(1, 1, false);
    private static final Move STEP_NW = Move.create(-1, 1, false);
    private static final Move STEP_SE = Move.create(1, -1, false);
    private static final Move STEP_SW = Move.create(-1, -1, false);

    /**
     * Diagonal men have only their two forward diagonals; kings get all four.
     */
    private static final ImmutableSet<Move> P1_DIAG_STEPS = ImmutableSet.of(STEP_NE, STEP_NW);
    private static final ImmutableSet<Move> P2_DIAG_STEPS = ImmutableSet.of(STEP_SE, STEP_SW);
    private static final ImmutableSet<Move> KING_DIAG_STEPS = ImmutableSet.of(STEP_NE, STEP_NW, STEP_SE, STEP_SW);

    /**
     * Returns the initial state for a board of the specified size.
     *
     * @param size The board size.
     * @return The initial state.
     */
    public BoardState initialState(int size) {
        BoardState.Builder builder = BoardState.builder().setSize(size).setSideToPlay(Side.PLAYER1);
        if (this == ORTHOGONAL) {
            // rows is ceil(size / 2) - 2. For size 8 that gives 2 full rows per side: PLAYER1 on y
            // = 1 and 2, PLAYER2 on y = 6 and 5. Rows 0 and 7 stay empty, and every square in a
            // filled row is used, giving 16 men each.
            final int rows = ((size + 1) / 2) - 2;
            for (int i = 0; i < rows; i++) {
                for (int x = 0; x < size; x++) {
                    final int y = 1 + i;
                    builder.setPieceAtLocation(PieceType.PLAYER1_MAN, Location.create(x, y));
                }
            }
            for (int i = 0; i < rows; i++) {
                for (int x = 0; x < size; x++) {
                    final int y = size - 2 - i;
                    builder.setPieceAtLocation(PieceType.PLAYER2_MAN, Location.create(x, y));
                }
            }
        } else {
            // The single-corner choice is combined with odd or even size, so the parity is
            // inverted for odd boards. For size 9 single-corner, startOnEvenSum is true and (0, 0)
            // is filled.
            final boolean oddSize = (size % 2) == 1;
            final boolean singleCorner = (this == DIAGONAL_NEAR_RIGHT_SINGLE_CORNER);
            // Pieces go on squares where x+y is even exactly when startOnEvenSum is true. For size
            // 8 single-corner, startOnEvenSum is false, so (0,0) stays empty and (1,0) gets a
            // piece. Double-corner fills (0,0).
            final boolean startOnEvenSum = (oddSize == singleCorner);
            // rows is ceil(size / 2) - 1. Size 8 gives 3 rows per side with rows 3 and 4 empty;
            // size 9 gives 4 rows with only row 4 empty.
            final int rows = ((size + 1) / 2) - 1;
            // Only squares of one parity are filled, so each row of an 8-wide board gets 4 men, or
            // 12 per side.
            for (int y = 0; y < rows; y++) {
                for (int x = 0; x < size; x++) {
                    boolean sumIsEven = (x + y) % 2 == 0;
                    if (sumIsEven == startOnEvenSum) {
                        builder.setPieceAtLocation(PieceType.PLAYER1_MAN, Location.create(x, y));
                    }
                }
            }
            for (int i = 0; i < rows; i++) {
                for (int x = 0; x < size; x++) {
                    // Rows are mirrored from the top edge, and the same parity test is used, so
                    // both sides' men sit on squares of the same x + y parity.
                    int y = size - 1 - i;
                    boolean sumIsEven = (x + y) % 2 == 0;
                    if (sumIsEven == startOnEvenSum) {
                        builder.setPieceAtLocation(PieceType.PLAYER2_MAN, Location.create(x, y));
                    }
                }
            }
        }
        return builder.build();
    }

    /**
     * Returns the possibles steps for the specified piece type.
     *
     * @param type The piece type.
     * @return The possibles steps for the specified piece type.
     */
    public ImmutableSet<Move> stepMoves(PieceType type) {
        // Both diagonal layouts share the same step sets, because they differ only in their
        // starting squares.
        switch (this) {
            case ORTHOGONAL:
                if (type.isKing()) {
                    return KING_ORTHO_STEPS;
                } else {
                    // Any side other than PLAYER1 or PLAYER2 throws instead of returning a step
                    // set.
                    switch (type.side()) {
                        case PLAYER1:
                            return P1_ORTHO_STEPS;
                        case PLAYER2:
                            return P2_ORTHO_STEPS;
                        default:
                            throw new IllegalStateException("This enum value is not handled");
                    }
                }
            case DIAGONAL_NEAR_RIGHT_SINGLE_CORNER:
            case DIAGONAL_NEAR_RIGHT_DOUBLE_CORNER:
                if (type.isKing()) {
                    return KING_DIAG_STEPS;
                } else {
                    switch (type.side()) {
                        case PLAYER1:
                            return P1_DIAG_STEPS;
                        case PLAYER2:
                            return P2_DIAG_STEPS;
                        default:
                            throw new IllegalStateException("This enum value is not handled");
                    }
                }
        }
        // Every case above returns or throws, so this line is reached only for a constant that has
        // no case in the switch.
        throw new IllegalStateException("This enum value is not handled");
    }
}
