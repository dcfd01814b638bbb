package com.midara.checkers.models.rules;

import com.google.auto.value.AutoValue;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.midara.checkers.R;
import com.midara.checkers.models.BoardState;
import com.midara.checkers.models.Location;
import com.midara.checkers.models.Move;
import com.midara.checkers.models.PieceType;
import com.midara.checkers.models.Side;
import com.midara.checkers.models.Turn;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * Collection of rules to play a certain type of Checkers/Draughts, e.g.
 * American Checkers or Russian Draughts
 * 
 * Ruleset can compute legal turns from a certain board state.
 */
@AutoValue
public abstract class Ruleset implements Serializable {

    // Misc rules
    public abstract int boardSize();
    public abstract boolean menCanCaptureBackwards();
    public abstract int flagResourceId();

    // Rules related to captures
    public abstract CaptureRequirements captureRequirements();
    public abstract KingsBehavior kingsBehavior();
    public abstract CaptureRemoval captureRemoval();

    // Possible moves
    public abstract PlaySquares playSquares();
    public abstract BoardSquareColors boardSquareColors();
    public abstract FirstPlayerColor firstPlayerColor();

    /* Common rulesets */
    public static final Ruleset AMERICAN_CHECKERS = create(
            8, KingsBehavior.NOT_FLYING, CaptureRemoval.AT_END_OF_TURN,
            CaptureRequirements.MANDATORY_CHOOSE_ANY, false,
            PlaySquares.DIAGONAL_NEAR_RIGHT_DOUBLE_CORNER,
            BoardSquareColors.NEAR_RIGHT_IS_LIGHT,
            FirstPlayerColor.DARK,
            R.drawable.icon_states
    );

    // Same as AMERICAN_CHECKERS
    public static final Ruleset BRITISH_CHECKERS = create(
            8, KingsBehavior.NOT_FLYING, CaptureRemoval.AT_END_OF_TURN,
            CaptureRequirements.MANDATORY_CHOOSE_ANY, false,
            PlaySquares.DIAGONAL_NEAR_RIGHT_DOUBLE_CORNER,
            BoardSquareColors.NEAR_RIGHT_IS_LIGHT,
            FirstPlayerColor.DARK,
            R.drawable.icon_britain
    );
    
    public static final Ruleset INTERNATIONAL_CHECKERS = create(
            8, KingsBehavior.FLYING_STOP_ANYWHERE_AFTER_CAPTURE,
            CaptureRemoval.AT_END_OF_TURN,
            CaptureRequirements.MANDATORY_MAX_PIECES, true,
            PlaySquares.DIAGONAL_NEAR_RIGHT_DOUBLE_CORNER,
            BoardSquareColors.NEAR_RIGHT_IS_LIGHT,
            FirstPlayerColor.LIGHT,
            R.drawable.icon_international
    );

    public static final Ruleset SPANISH_DRAUGHTS = create(
            8, KingsBehavior.FLYING_STOP_ANYWHERE_AFTER_CAPTURE,
            CaptureRemoval.AT_END_OF_TURN,
            CaptureRequirements.MANDATORY_MAX_PIECES, false,
            PlaySquares.DIAGONAL_NEAR_RIGHT_SINGLE_CORNER,
            BoardSquareColors.NEAR_RIGHT_IS_LIGHT,
            FirstPlayerColor.LIGHT,
            R.drawable.icon_spain
    );
    
    public static final Ruleset TURKISH_DRAUGHTS = create(
            8, KingsBehavior.FLYING_STOP_ANYWHERE_AFTER_CAPTURE,
            CaptureRemoval.IMMEDIATE_BUT_NO_180_TURNS,
            CaptureRequirements.MANDATORY_MAX_PIECES, false,
            PlaySquares.ORTHOGONAL,
            BoardSquareColors.ALL_LIGHT,
            FirstPlayerColor.LIGHT,
            R.drawable.icon_turkey
    );

    // This looks same as INTERNATIONAL_CHECKERS
    public static final Ruleset POLISH_CHECKERS = create(
            8, KingsBehavior.FLYING_STOP_ANYWHERE_AFTER_CAPTURE,
            CaptureRemoval.AT_END_OF_TURN,
            CaptureRequirements.MANDATORY_MAX_PIECES, true,
            PlaySquares.DIAGONAL_NEAR_RIGHT_DOUBLE_CORNER,
            BoardSquareColors.NEAR_RIGHT_IS_LIGHT,
            FirstPlayerColor.LIGHT,
            R.drawable.icon_poland
    );

    // This looks same as INTERNATIONAL_CHECKERS
    public static final Ruleset JAPANESE_CHECKERS = create(
            8, KingsBehavior.FLYING_STOP_ANYWHERE_AFTER_CAPTURE,
            CaptureRemoval.AT_END_OF_TURN,
            CaptureRequirements.MANDATORY_MAX_PIECES, true,
            PlaySquares.DIAGONAL_NEAR_RIGHT_DOUBLE_CORNER,
            BoardSquareColors.NEAR_RIGHT_IS_LIGHT,
            FirstPlayerColor.LIGHT,
            R.drawable.icon_japan
    );

    public static final Ruleset ITALIAN_CHECKERS = create(
            8, KingsBehavior.NOT_FLYING,
            CaptureRemoval.AT_END_OF_TURN,
            CaptureRequirements.MANDATORY_MAX_PIECES_THEN_MAX_KINGS, false,
            PlaySquares.DIAGONAL_NEAR_RIGHT_DOUBLE_CORNER,
            BoardSquareColors.NEAR_RIGHT_IS_LIGHT,
            FirstPlayerColor.LIGHT,
            R.drawable.icon_italy
    );

    // This looks same as INTERNATIONAL_CHECKERS
    public static final Ruleset PORTUGUESE_CHECKERS = create(
            8, KingsBehavior.FLYING_STOP_ANYWHERE_AFTER_CAPTURE,
            CaptureRemoval.AT_END_OF_TURN,
            CaptureRequirements.MANDATORY_MAX_PIECES, true,
            PlaySquares.DIAGONAL_NEAR_RIGHT_DOUBLE_CORNER,
            BoardSquareColors.NEAR_RIGHT_IS_LIGHT,
            FirstPlayerColor.LIGHT,
            R.drawable.icon_portugal
    );
    
    // This looks same as INTERNATIONAL_CHECKERS
    public static final Ruleset BRAZILIAN_CHECKERS = create(
            8, KingsBehavior.FLYING_STOP_ANYWHERE_AFTER_CAPTURE,
            CaptureRemoval.AT_END_OF_TURN,
            CaptureRequirements.MANDATORY_MAX_PIECES, true,
            PlaySquares.DIAGONAL_NEAR_RIGHT_DOUBLE_CORNER,
            BoardSquareColors.NEAR_RIGHT_IS_LIGHT,
            FirstPlayerColor.LIGHT,
            R.drawable.icon_brazil
    );

    public static final Ruleset GERMAN_CHECKERS = create(
            8, KingsBehavior.FLYING_STOP_IMMEDIATELY_AFTER_CAPTURE,
            CaptureRemoval.AT_END_OF_TURN,
            CaptureRequirements.MANDATORY_CHOOSE_ANY, false,
            PlaySquares.DIAGONAL_NEAR_RIGHT_DOUBLE_CORNER,
            BoardSquareColors.NEAR_RIGHT_IS_LIGHT,
            FirstPlayerColor.LIGHT,
            R.drawable.icon_germany
    );

    public static final Ruleset RUSSIAN_CHECKERS = create(
            8, KingsBehavior.FLYING_STOP_ANYWHERE_AFTER_CAPTURE,
            CaptureRemoval.AT_END_OF_TURN,
            CaptureRequirements.MANDATORY_CHOOSE_ANY, true,
            PlaySquares.DIAGONAL_NEAR_RIGHT_DOUBLE_CORNER,
            BoardSquareColors.NEAR_RIGHT_IS_LIGHT,
            FirstPlayerColor.LIGHT,
            R.drawable.icon_russia
    );

    public static final Ruleset FRENCH_CHECKERS = create(
            8, KingsBehavior.FLYING_STOP_ANYWHERE_AFTER_CAPTURE,
            CaptureRemoval.AT_END_OF_TURN,
            CaptureRequirements.MANDATORY_MAX_PIECES, true,
            PlaySquares.DIAGONAL_NEAR_RIGHT_DOUBLE_CORNER,
            BoardSquareColors.NEAR_RIGHT_IS_LIGHT,
            FirstPlayerColor.LIGHT,
            R.drawable.icon_france
    );

    // This looks same as INTERNATIONAL_CHECKERS
    public static final Ruleset DUTCH_CHECKERS = create(
            8, KingsBehavior.FLYING_STOP_ANYWHERE_AFTER_CAPTURE,
            CaptureRemoval.AT_END_OF_TURN,
            CaptureRequirements.MANDATORY_MAX_PIECES, true,
            PlaySquares.DIAGONAL_NEAR_RIGHT_DOUBLE_CORNER,
            BoardSquareColors.NEAR_RIGHT_IS_LIGHT,
            FirstPlayerColor.LIGHT,
            R.drawable.icon_netherlands
    );

    /**
     * The parameter order differs from the accessor order above, with flagResourceId last, so
     * arguments must be passed by this signature.
     */
    public static Ruleset create(
            int boardSize,
            KingsBehavior kingsBehavior,
            CaptureRemoval captureRemoval,
            CaptureRequirements captureRequirements,
            boolean menCanCaptureBackwards,
            PlaySquares playSquares,
            BoardSquareColors boardSquareColors,
            FirstPlayerColor firstPlayerColor,
            int flagResourceId
    ) {
        return new AutoValue_Ruleset(
                boardSize,
                kingsBehavior,
                captureRemoval,
                captureRequirements,
                menCanCaptureBackwards,
                playSquares,
                boardSquareColors,
                firstPlayerColor,
                flagResourceId
        );
    }

    /**
     * The board state in the starting position.
     */
    public BoardState initialState() {
        // The starting layout depends only on playSquares and boardSize.
        return playSquares().initialState(boardSize());
    }

    /**
     * Returns true if the side-to-play loses on the game in this
     * state (i.e. because he has no legal moves).
     */
    public boolean isGameOver(BoardState boardState) {
        return legalTurnsFrom(boardState).isEmpty();
    }
    
    /**
     * Returns which side won the game by getting to this board state, or
     * Side.NONE if the game isn't over yet.
     */
    public Side winnerSide(BoardState boardState) {
        // The side with no legal turns loses, so the opponent is the winner. No other end
        // condition is checked here.
        boolean gameIsOver = legalTurnsFrom(boardState).isEmpty();
        
        if (gameIsOver) {
            return boardState.sideToPlay().otherSide();
        } else {
            return Side.NONE;
        }
    }

    /**
     * Returns true if both rulesets agree on capturing backwards with men,
     * board size, capture requirements and kings behavior.
     */
    public boolean hasTheSameRulesAs(Ruleset ruleset) {
        // Play squares, board colors, first player, capture removal and flag are not compared.
        // Rulesets that differ only in those count as the same.
        if (ruleset.menCanCaptureBackwards() != menCanCaptureBackwards())
            return false;
        if (ruleset.boardSize() != boardSize())
            return false;
        if (ruleset.captureRequirements() != captureRequirements())
            return false;
        if (ruleset.kingsBehavior() != kingsBehavior())
            return false;
        return true;
    }
    
    /**
     * Returns legal turns from a given board state.
     */
    public ImmutableSet<Turn> legalTurnsFrom(BoardState boardState) {
        ImmutableSet.Builder<Turn> nonCaptureBuilder = ImmutableSet.builder();
        ImmutableSet.Builder<Turn> captureBuilder = ImmutableSet.builder();

        // Captures are gathered for every piece of the side to play, alongside the plain moves.
        // captureRequirements then picks from the two sets, so the mandatory-capture rule lives
        // there and not here.
        for (Map.Entry<Location, PieceType> entry : boardState.piecesByLocation().entrySet()) {
            Location from = entry.getKey();
            PieceType pieceType = entry.getValue();
            // Only the side to play can move.
            if (pieceType.side() != boardState.sideToPlay()) continue;
            
            for (Move nonCapture : availableMoves(pieceType, false)) {
                if (isValidMove(boardState, from, nonCapture)) {
                    nonCaptureBuilder.add(Turn.create(from, nonCapture));
                }
            }
            
            captureBuilder.addAll(
                    getAllCaptureTurnsFromLocation(boardState, from, null));
            
        }
        
        // The result may be empty, and winnerSide and isGameOver read that as a loss for the side
        // to play.
        return captureRequirements().filterTurns(
                boardState, nonCaptureBuilder.build(), captureBuilder.build());
    }

    /**
     * Returns the candidate moves for a given piece type, without checking
     * them against any board state.
     */
    private ImmutableSet<Move> availableMoves(PieceType pieceType, boolean isJumping) {
        if (!pieceType.isKing()) {
            if (isJumping) {
                if (menCanCaptureBackwards()) {
                    // Men may capture backwards, so use the king's directions
                    pieceType = pieceType.crowned();
                }
                ImmutableSet<Move> moves = playSquares().stepMoves(pieceType);
                ImmutableSet.Builder<Move> builder = ImmutableSet.builder();
                
                // Since this is a single jump, we multiply by 2 to reach the
                // location at the end of the jump.
                for (Move move : moves) {
                    builder.add(move.times(2).withCapture(true));
                }
                return builder.build();
            }

        } else {  
            // Kings can move around freely and find captures themselves
            switch (kingsBehavior()) {
            case NOT_FLYING: 
                if (isJumping) {
                    // A capture jumps over the adjacent square only
                    ImmutableSet<Move> moves = playSquares().stepMoves(pieceType);
                    ImmutableSet.Builder<Move> builder = ImmutableSet.builder();
                    for (Move move : moves) {
                        builder.add(move.times(2).withCapture(true));
                    }
                    return builder.build();
                }
                // A non-flying king's plain move falls through to the single-step moves below.
                break;
            case FLYING_STOP_ANYWHERE_AFTER_CAPTURE:
            case FLYING_STOP_IMMEDIATELY_AFTER_CAPTURE:
                ImmutableSet.Builder<Move> builder = ImmutableSet.builder();
                if (isJumping) {
                    for (Move move : playSquares().stepMoves(pieceType)) {
                        move = move.withCapture(true);
                        
                        // Capture distances start at 2 because a capture needs at least one square
                        // to jump over and one to land on. With boardSize 8 the candidates are
                        // 2..7 steps in each direction.
                        for (int n = 2; n <= (boardSize() - 1); n++) {
                            builder.add(move.times(n));
                        }
                    }
                } else {
                    // Allow king to fly to any location anywhere along the
                    // pathway of a non-capture
                    for (Move move : playSquares().stepMoves(pieceType)) {
                        move = move.withCapture(false);
                        // Non-capture slides run from 1 to boardSize - 1 steps. With boardSize 8
                        // that gives 7 candidates per direction before isValidMove filters them.
                        for (int n = 1; n <= (boardSize() - 1); n++) {
                            builder.add(move.times(n));
                        }
                    }
                }
                return builder.build();
            default:
                // Any new KingsBehavior value needs its own case here.
                throw new IllegalStateException("This enum value is not handled");
            }
        }

        // Men that are not capturing, and non-flying kings that are not capturing, only move one
        // step.
        return playSquares().stepMoves(pieceType);
    }

    /**
     * Returns board state after moving a piece along a capture move. Does not
     * necessarily remove captured pieces from the board.
     */
    private BoardState boardAfterCaptureMove(BoardState boardState, Location from,
            Move move) {
        // The moving piece keeps its original type for the rest of the sequence, even if it lands
        // on the far row.
        BoardState.Builder builder = boardState.toBuilder();
        PieceType pieceType = boardState.piecesByLocation().get(from);
        builder.clearLocation(from);
        builder.setPieceAtLocation(pieceType, from.plusMove(move));
        PieceType captureMarker = PieceType.create(Side.NONE, false);

        // Only squares that actually hold a piece are marked or cleared, so a long flying jump
        // leaves the empty squares it passes over unchanged.
        for (Location jumpLocation : move.jumpedLocations(from)) {
            if (boardState.piecesByLocation().get(jumpLocation) == null)
                continue;

            switch (captureRemoval()) {
            case IMMEDIATE_BUT_NO_180_TURNS:
                // Can not slide through captured piece in the
                // middle of the sequence
                builder.clearLocation(jumpLocation);
                break;
            // The marker has Side.NONE, so isValidMove refuses to jump it again or land on it. The
            // captured piece therefore stays an obstacle until the turn ends.
            case AT_END_OF_TURN:
                // Set a marker but don't remove the piece
                // Fantasy piece used as a marker
                builder.setPieceAtLocation(captureMarker, jumpLocation);
                break;
            }
        }
        return builder.build();
    }

    /**
     * Returns all capture turns that start from a given location with a given
     * piece, following each capture with any further captures that can
     * continue the sequence.
     */
    private ImmutableSet<Turn> getAllCaptureTurnsFromLocation(BoardState boardState,
            Location from, Move previousJump) {

        ImmutableSet.Builder<Turn> builder = ImmutableSet.builder();

        // On recursive calls this reads the piece that boardAfterCaptureMove just placed at the
        // landing square.
        PieceType pieceType = boardState.piecesByLocation().get(from);
        for (Move capture : availableMoves(pieceType, true)) {
            // Captures and non-captures come from separate calls, so this only skips candidates
            // not flagged as captures.
            if (!capture.isCapture())
                continue;

            // Check if this capture isn't prohibited by the rule of 180 turns
            if (captureRemoval() == CaptureRemoval.IMMEDIATE_BUT_NO_180_TURNS && 
                    previousJump != null && previousJump.isInOppositeDirection(capture))
                continue;
            
            if (isValidMove(boardState, from, capture)) {
                Turn turnHead = Turn.create(from, capture);

                // Continuations are searched on a board where this capture has been applied. Each
                // capture removes or marks one opposing piece, so the recursion ends.
                BoardState newBoardState = boardAfterCaptureMove(boardState,
                        from, capture);

                Location newLocation = from.plusMove(capture);

                // Recursively find capture-children moves of this turn head
                Set<Turn> childTurnTails = getAllCaptureTurnsFromLocation(newBoardState, 
                        newLocation, capture);

                // A capture is offered on its own only when nothing can follow it. If a
                // continuation exists, only the longer sequences are added, so a turn never stops
                // partway through a sequence that could continue.
                if (childTurnTails.isEmpty()) {
                    builder.add(turnHead);
                } else {
                    for (Turn turnTail : childTurnTails) {
                        builder.add(turnHead.plusTurn(turnTail));
                    }
                }
            }
        }
        return builder.build();
    }

    private boolean isValidMove(BoardState boardState, Location from, Move move) {
        Side side = boardState.sideToPlay();
        PieceType pieceType = boardState.piecesByLocation().get(from);
        if (pieceType == null || pieceType.side() != side) {
            return false;
        }

        Location to = from.plusMove(move);
        // Moves that leave the board are rejected here. This is what trims the 1..boardSize-1
        // flying distances down to the squares that exist.
        if (!boardState.locations().contains(to)) {
            return false;
        }

        // The landing square must be empty. A capture marker also counts as occupied.
        if (boardState.piecesByLocation().get(to) != null) {
            return false;
        }

        // For captures that jump over 2+ squares, checking idea:
        // 1. Square to land on must be open
        // 2. There can only be other side pieces along the jump path
        // 3. There should be at least one piece on the jump path
        // 4. In flying king strict mode, there is exactly one opposing piece on the move path -
        // the last piece

        ImmutableList<Location> jumpLocations = move.jumpedLocations(from);
        if (jumpLocations.size() == 0) {
            return !move.isCapture();
        }

        // An own piece or a Side.NONE capture marker on the path makes the move invalid. A second
        // opposing piece does too, so one move captures at most one piece.
        Location captureSquare = null;
        for (Location jumpLocation : jumpLocations) {
            PieceType jumpedPiece = boardState.piecesByLocation().get(jumpLocation);
            if (jumpedPiece == null)
                continue;

            if (jumpedPiece.side() != side.otherSide())
                return false;

            if (captureSquare != null)
                return false;

            captureSquare = jumpLocation;
        }

        if (move.isCapture()) {
            if (captureSquare == null)
                return false;

            // In flying king strict mode, there is exactly one opposing piece
            // on the move path, and it should be the last one
            if (kingsBehavior() == KingsBehavior.FLYING_STOP_IMMEDIATELY_AFTER_CAPTURE
                    && !captureSquare.equals(jumpLocations.get(jumpLocations.size() - 1))) {
                return false;
            }

        } else {
            // A non-capture, including a flying king's slide, must pass only over empty squares.
            if (captureSquare != null) {
                return false;
            }
        }
        
        return true;
    }
}
