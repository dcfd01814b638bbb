package com.midara.checkers.models.rules;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Ordering;
import com.midara.checkers.models.BoardState;
import com.midara.checkers.models.Location;
import com.midara.checkers.models.Move;
import com.midara.checkers.models.PieceType;
import com.midara.checkers.models.Side;
import com.midara.checkers.models.Turn;

import java.util.HashSet;
import java.util.Set;

/**
 * The requirements for a capture in a {@link Ruleset}.
 */
public enum CaptureRequirements {
    /**
     * Capturing is not mandatory.
     */
    NOT_MANDATORY,

    /**
     * Capturing is mandatory, but given multiple capture options available, any single option can be chosen.
     */
    MANDATORY_CHOOSE_ANY,

    /**
     * Capturing is mandatory, and the largest number of pieces must be captured.
     *
     * If a player has multiple capture options with the most pieces, the player can pick freely.
     */
    MANDATORY_MAX_PIECES,

    /**
     * Capturing is mandatory, the largest number of pieces must be captured, and further the largest number of
     * kings must be captured given there is a tie in the number of pieces.
     *
     * If a player has multiple capture options with the most pieces and kings, the player can pick freely.
     */
    MANDATORY_MAX_PIECES_THEN_MAX_KINGS;

    /**
     * Counts the distinct opponent kings jumped over during the turn.
     */
    private static int kingCaptureCount(BoardState state, Turn turn) {
        // The kings counted belong to the side not to move. Pieces are looked up in the state
        // before the turn, and the set counts a square jumped twice only once.
        final Side side = state.sideToPlay().otherSide();
        Set<Location> kingsCaptured = new HashSet<>();
        Location location = turn.startLocation();
        for (Move move : turn.moves()) {
            for (Location jumpedLocation : move.jumpedLocations(location)) {
                PieceType pieceType = state.piecesByLocation().get(jumpedLocation);
                if (pieceType != null && pieceType.isKing() && pieceType.side() == side) {
                    kingsCaptured.add(jumpedLocation);
                }
            }
            // The location is advanced after each move, so the next move's jumped squares are
            // taken from where that move starts.
            location = location.plusMove(move);
        }
        return kingsCaptured.size();
    }

    private static int pieceCaptureCount(Turn turn) {
        // The number of moves in the turn is used as the capture count.
        return turn.moves().size();
    }

    public ImmutableSet<Turn> filterTurns(final BoardState state, ImmutableSet<Turn> normalTurns,
            ImmutableSet<Turn> captureTurns) {
        // With no captures, every variant returns the normal turns unchanged. This also keeps the
        // max calls below from receiving an empty input, on which Ordering.max throws.
        if (captureTurns.isEmpty()) {
            return normalTurns;
        }
        if (this == NOT_MANDATORY) {
            // The builder drops duplicates between the two sets.
            return ImmutableSet.<Turn>builder().addAll(normalTurns).addAll(captureTurns).build();
        }
        if (this == MANDATORY_CHOOSE_ANY) {
            return captureTurns;
        }
        FluentIterable<Turn> captures = FluentIterable.from(captureTurns);
        final int maxPieces = Ordering.<Integer>natural().max(captures.transform(new Function<Turn, Integer>() {
            @Override
            public Integer apply(Turn turn) {
                return pieceCaptureCount(turn);
            }
        }));
        // FluentIterable filters are lazy, so the predicate runs again each time the result is
        // iterated, including inside copyOf.
        FluentIterable<Turn> maxPieceCaptures = captures.filter(new Predicate<Turn>() {
            @Override
            public boolean apply(Turn turn) {
                return pieceCaptureCount(turn) == maxPieces;
            }
        });
        if (this == MANDATORY_MAX_PIECES) {
            return ImmutableSet.copyOf(maxPieceCaptures);
        }
        final int maxKing = Ordering.<Integer>natural().max(maxPieceCaptures.transform(new Function<Turn, Integer>() {
            @Override
            public Integer apply(Turn turn) {
                return kingCaptureCount(state, turn);
            }
        }));
        FluentIterable<Turn> maxKingCaptures = maxPieceCaptures.filter(new Predicate<Turn>() {
            @Override
            public boolean apply(Turn turn) {
                return kingCaptureCount(state, turn) == maxKing;
            }
        });
        // Any other constant reaching this point throws, after both filters have been built.
        if (this != MANDATORY_MAX_PIECES_THEN_MAX_KINGS) {
            throw new IllegalStateException("This enum value is not handled");
        }
        return ImmutableSet.copyOf(maxKingCaptures);
    }
}
