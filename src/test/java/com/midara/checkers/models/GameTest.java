/*
 * Exercises Game under Turkish draughts with two Seat players that record calls instead of
 * choosing moves. A turn is played through the callback that the seat's last yourTurn call stored;
 * the next player is asked only on resumePlaying, which play() calls after each turn. The tests
 * check refused turns, a repeated position allowing a draw offer, undo stopping play, and a
 * declared draw ending the game only once.
 */
package com.midara.checkers.models;

import com.midara.checkers.models.rules.Ruleset;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static com.midara.checkers.models.RulesTest.turn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class GameTest {

    static class Seat implements Player {
        /**
         * Keeps the callback from the latest yourTurn; asked and aborted count calls so tests can
         * check who was asked and who was stopped.
         */
        Game.TurnCallback callback;
        int asked;
        int aborted;

        @Override public void yourTurn(GameState state, Game.TurnCallback callback) {
            this.callback = callback;
            asked++;
        }

        @Override public void abortTurn() {
            aborted++;
        }
    }

    private final Seat p1 = new Seat();
    private final Seat p2 = new Seat();
    private final Game game = new Game(Ruleset.TURKISH_DRAUGHTS, p1, p2, false);

    private void play(Seat seat, String turn) {
        seat.callback.takeTurn(turn(turn));
        game.resumePlaying();
    }

    private static void assertRefused(Seat seat, String turn) {
        try {
            seat.callback.takeTurn(turn(turn));
            fail("taken: " + turn);
        } catch (IllegalTurnException expected) {
        }
    }

    @Test
    public void turnsUndoAndRepetition() {
        final List<Turn> changes = new ArrayList<>();
        game.addChangeListener((previousState, previousTurn, state) -> changes.add(previousTurn));
        game.resumePlaying();
        // Starting play asks only player 1.
        assertEquals(1, p1.asked);

        // An illegal turn changes nothing and the same callback can still play.
        assertRefused(p1, "02-04");
        assertTrue(game.isInInitialState());
        // A legal turn reaches the change listener at once, but player 2 is not asked until play
        // resumes.
        p1.callback.takeTurn(turn("02-03"));
        assertEquals(turn("02-03"), changes.get(changes.size() - 1));
        assertEquals(0, p2.asked);
        // Once its turn is taken, the same callback is refused.
        assertRefused(p1, "12-13");
        game.resumePlaying();
        assertEquals(1, p2.asked);

        play(p2, "75-74");
        // The four turns that follow move one man out and back on each side, so the position after
        // 75-74 comes back at turn 6, which allows a draw offer.
        GameState repeated = game.state();
        assertFalse(game.canOfferDraw());
        play(p1, "03-13");
        play(p2, "74-64");
        play(p1, "13-03");
        assertFalse(game.canOfferDraw());
        play(p2, "64-74");
        assertEquals(repeated, game.state());
        assertTrue(game.canOfferDraw());
        assertEquals(6, game.turnNumber());

        // Undo pauses play: the player to move is stopped and its callback refused.
        changes.clear();
        int aborted = p1.aborted;
        // Undoing two turns aborts player 1, who was to move. It reports one change with a null
        // previous turn and brings the count to 4.
        game.undo(2);
        assertEquals(aborted + 1, p1.aborted);
        assertEquals(4, game.turnNumber());
        assertEquals(1, changes.size());
        assertNull(changes.get(0));
        assertRefused(p1, "03-13");

        // Undoing more turns than were played stops at the initial board; undo at the start leaves
        // turn 0.
        game.undo(10);
        assertTrue(game.isInInitialState());
        assertFalse(game.canUndo());
        assertEquals(Ruleset.TURKISH_DRAUGHTS.initialState(), game.state().board());
        game.undo(1);
        assertEquals(0, game.turnNumber());
    }

    @Test
    public void declaredDrawEndsTheGameOnce() {
        final List<Side> ends = new ArrayList<>();
        game.addEndListener(ends::add);
        game.resumePlaying();
        assertTrue(ends.isEmpty());

        game.declareDraw();
        assertTrue(game.isGameOver());
        assertEquals(Side.NONE, game.getWinner());
        assertFalse(game.canOfferDraw());
        // The draw aborts player 1, who was to move, and tells the end listener once, with no
        // winner.
        assertEquals(1, p1.aborted);
        assertEquals(1, p1.asked);
        assertEquals(1, ends.size());
        assertEquals(Side.NONE, ends.get(0));

        // After the end, pausing and resuming neither asks a player again nor reports the end a
        // second time.
        game.pausePlaying();
        game.resumePlaying();
        assertEquals(1, ends.size());
        assertEquals(1, p1.asked);

        // A listener added after the end hears of it at once.
        game.addEndListener(ends::add);
        assertEquals(2, ends.size());
    }
}
