package com.midara.checkers.models;

import com.midara.checkers.models.rules.BoardSquareColors;
import com.midara.checkers.models.rules.CaptureRemoval;
import com.midara.checkers.models.rules.CaptureRequirements;
import com.midara.checkers.models.rules.FirstPlayerColor;
import com.midara.checkers.models.rules.KingsBehavior;
import com.midara.checkers.models.rules.PlaySquares;
import com.midara.checkers.models.rules.Ruleset;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import static com.midara.checkers.models.rules.Ruleset.AMERICAN_CHECKERS;
import static com.midara.checkers.models.rules.Ruleset.GERMAN_CHECKERS;
import static com.midara.checkers.models.rules.Ruleset.INTERNATIONAL_CHECKERS;
import static com.midara.checkers.models.rules.Ruleset.SPANISH_DRAUGHTS;
import static com.midara.checkers.models.rules.Ruleset.TURKISH_DRAUGHTS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Positions are written as pieces "w33 b22 W00 B77": w/b a man of PLAYER1/PLAYER2, W/B a king,
 * then x and y (PLAYER1 starts at y 0 and moves up). Turns are written "33-44" for a step and
 * "22x44x66" for captures, giving the start square and each landing square.
 */
public class RulesTest {

    static BoardState pos(Side toPlay, String pieces) {
        BoardState.Builder b = BoardState.builder().setSize(8).setSideToPlay(toPlay);
        for (String p : pieces.split(" ")) {
            char c = p.charAt(0);
            Side side = Character.toLowerCase(c) == 'w' ? Side.PLAYER1 : Side.PLAYER2;
            b.setPieceAtLocation(PieceType.create(side, Character.isUpperCase(c)), at(p, 1));
        }
        return b.build();
    }

    static BoardState pos(String pieces) {
        return pos(Side.PLAYER1, pieces);
    }

    private static Location at(String s, int i) {
        return Location.create(s.charAt(i) - '0', s.charAt(i + 1) - '0');
    }

    /** Parses "33-44" or "22x44x66" into a turn. */
    public static Turn turn(String s) {
        List<Move> moves = new ArrayList<>();
        Location from = at(s, 0);
        for (int i = 2; i < s.length(); i += 3) {
            Location to = at(s, i + 1);
            moves.add(Move.create(to.x() - from.x(), to.y() - from.y(), s.charAt(i) == 'x'));
            from = to;
        }
        return Turn.create(at(s, 0), moves);
    }

    /** The legal turns, sorted and joined by spaces. */
    static String turns(Ruleset rules, BoardState board) {
        TreeSet<String> names = new TreeSet<>();
        for (Turn t : rules.legalTurnsFrom(board)) {
            StringBuilder s = new StringBuilder().append(t.startLocation().x()).append(t.startLocation().y());
            Location at = t.startLocation();
            for (Move m : t.moves()) {
                at = at.plusMove(m);
                s.append(m.isCapture() ? 'x' : '-').append(at.x()).append(at.y());
            }
            names.add(s.toString());
        }
        return String.join(" ", names);
    }

    private static Ruleset plain(CaptureRequirements req) {
        return Ruleset.create(8, KingsBehavior.NOT_FLYING, CaptureRemoval.AT_END_OF_TURN, req, false,
                PlaySquares.DIAGONAL_NEAR_RIGHT_DOUBLE_CORNER, BoardSquareColors.NEAR_RIGHT_IS_LIGHT,
                FirstPlayerColor.DARK, 0);
    }

    private static PieceType piece(BoardState b, int x, int y) {
        return b.piecesByLocation().get(Location.create(x, y));
    }

    @Test
    public void initialStatesPerPlaySquares() {
        BoardState american = AMERICAN_CHECKERS.initialState();
        assertEquals(24, american.piecesByLocation().size());
        assertEquals(Side.PLAYER1, american.sideToPlay());
        assertEquals(PieceType.PLAYER1_MAN, piece(american, 0, 0));
        assertEquals(PieceType.PLAYER2_MAN, piece(american, 1, 7));
        assertEquals("02-13 22-13 22-33 42-33 42-53 62-53 62-73", turns(AMERICAN_CHECKERS, american));

        BoardState spanish = SPANISH_DRAUGHTS.initialState();
        assertNull(piece(spanish, 0, 0));
        assertEquals(PieceType.PLAYER1_MAN, piece(spanish, 1, 0));

        BoardState turkish = TURKISH_DRAUGHTS.initialState();
        assertEquals(32, turkish.piecesByLocation().size());
        assertNull(piece(turkish, 0, 0));
        assertEquals(PieceType.PLAYER1_MAN, piece(turkish, 7, 2));
        assertEquals(PieceType.PLAYER2_MAN, piece(turkish, 0, 5));
        assertNull(piece(turkish, 0, 7));
        assertEquals("02-03 12-13 22-23 32-33 42-43 52-53 62-63 72-73", turns(TURKISH_DRAUGHTS, turkish));

        assertEquals(40, PlaySquares.DIAGONAL_NEAR_RIGHT_DOUBLE_CORNER.initialState(10).piecesByLocation().size());
    }

    @Test
    public void menMoveForwardAndCaptureBackwardsOnlyWhereAllowed() {
        BoardState behind = pos("w33 b22");
        assertEquals("33-24 33-44", turns(AMERICAN_CHECKERS, behind));
        assertEquals("33x11", turns(INTERNATIONAL_CHECKERS, behind));
        assertEquals("55-44 55-64", turns(AMERICAN_CHECKERS, pos(Side.PLAYER2, "b55")));

        // Orthogonal men step forward and sideways, and capture so, never backwards.
        assertEquals("33-23 33-34 33-43", turns(TURKISH_DRAUGHTS, pos("w33")));
        assertEquals("33x13 33x35", turns(TURKISH_DRAUGHTS, pos("w33 b34 b23 b32")));
    }

    @Test
    public void captureRequirements() {
        // 22 can take two men in a row, 71 one; 22-13 is the only step.
        BoardState board = pos("w22 b33 b55 w71 b62");
        assertEquals("22-13 22x44x66 71x53", turns(plain(CaptureRequirements.NOT_MANDATORY), board));
        assertEquals("22x44x66 71x53", turns(AMERICAN_CHECKERS, board));
        assertEquals("22x44x66", turns(plain(CaptureRequirements.MANDATORY_MAX_PIECES), board));

        // One man or one king: the king must be taken, unless more pieces can be.
        BoardState kings = pos("W22 b33 W62 B51");
        assertEquals("22x44 62x40", turns(plain(CaptureRequirements.MANDATORY_MAX_PIECES), kings));
        assertEquals("62x40", turns(Ruleset.ITALIAN_CHECKERS, kings));
        assertEquals("22x44x66", turns(Ruleset.ITALIAN_CHECKERS, pos("W22 b33 b55 W62 B51")));
    }

    @Test
    public void capturedPiecesStayUntilTheTurnEnds() {
        // From 04 the king can't pass back over the man taken at 22 to take 31.
        BoardState board = pos("W00 b22 b35 b15 b31");
        assertEquals("00x44x26x04", turns(INTERNATIONAL_CHECKERS, board));

        BoardState after = board.applyTurn(turn("00x44x26x04"));
        assertEquals(2, after.piecesByLocation().size());
        assertEquals(PieceType.PLAYER1_KING, piece(after, 0, 4));
        assertEquals(PieceType.PLAYER2_MAN, piece(after, 3, 1));
        assertEquals(Side.PLAYER2, after.sideToPlay());
    }

    @Test
    public void turkishCapturesGoAtOnceAndNeverTurnBack() {
        // The man taken at 20 is gone at once, so the king passes there again for a fifth capture.
        assertEquals("00x30x33x03x00x60 00x30x33x03x00x70", turns(TURKISH_DRAUGHTS, pos("W00 b20 b32 b13 b01 b50")));
        // Having taken 50 (or 10), the king may not turn straight back for the other.
        assertEquals("30x00 30x60 30x70", turns(TURKISH_DRAUGHTS, pos("W30 b50 b10")));
    }

    @Test
    public void flyingKings() {
        BoardState board = pos("W00 b22");
        assertEquals("00x33 00x44 00x55 00x66 00x77", turns(INTERNATIONAL_CHECKERS, board));
        assertEquals("00x33", turns(GERMAN_CHECKERS, board));
        assertEquals("00-11", turns(AMERICAN_CHECKERS, board));
        assertEquals("11x33", turns(AMERICAN_CHECKERS, pos("W11 b22")));

        assertEquals("00-11 00-22 00-33 00-44 00-55 00-66", turns(INTERNATIONAL_CHECKERS, pos("W00 b77")));
        // Two pieces in a row can't be jumped.
        assertEquals("00-11", turns(INTERNATIONAL_CHECKERS, pos("W00 b22 b33")));
        // Stopping anywhere, the king must stop where it can go on taking when that takes more.
        assertEquals("00x44x62 00x44x71", turns(INTERNATIONAL_CHECKERS, pos("W00 b22 b53")));
    }

    @Test
    public void crowning() {
        BoardState step = pos("w26").applyTurn(turn("26-37"));
        assertEquals(PieceType.PLAYER1_KING, piece(step, 3, 7));
        assertNull(piece(step, 2, 6));
        assertEquals(PieceType.PLAYER2_KING, piece(pos(Side.PLAYER2, "b11").applyTurn(turn("11-00")), 0, 0));

        // A man that reaches the last row by a capture is crowned there...
        BoardState board = pos("w15 b26 b46");
        assertEquals("15x37", turns(AMERICAN_CHECKERS, board));
        assertEquals(PieceType.PLAYER1_KING, piece(board.applyTurn(turn("15x37")), 3, 7));
        // ...but one that goes on capturing backwards from it stays a man.
        assertEquals("15x37x55", turns(INTERNATIONAL_CHECKERS, board));
        BoardState after = board.applyTurn(turn("15x37x55"));
        assertEquals(PieceType.PLAYER1_MAN, piece(after, 5, 5));
        assertEquals(1, after.piecesByLocation().size());
    }

    @Test
    public void gameOverAndWinner() {
        GameState start = GameState.create(AMERICAN_CHECKERS, AMERICAN_CHECKERS.initialState());
        assertFalse(start.isGameOver());
        assertEquals(Side.NONE, start.winnerSide());

        GameState blocked = GameState.create(AMERICAN_CHECKERS, pos("w00 b11 b22"));
        assertTrue(blocked.legalTurns().isEmpty());
        assertTrue(blocked.isGameOver());
        assertEquals(Side.PLAYER2, blocked.winnerSide());

        GameState taken = GameState.create(AMERICAN_CHECKERS, pos("w11 b22")).applyTurnIfLegal(turn("11x33"));
        assertTrue(taken.isGameOver());
        assertEquals(Side.PLAYER1, taken.winnerSide());
    }
}
