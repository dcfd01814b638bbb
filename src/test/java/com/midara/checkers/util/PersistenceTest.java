/*
 * Checks that Persistence saves a game to the app's storage and loads it back with its elapsed
 * time, state, turn count, board flip and undo history. It also checks that saving null clears the
 * saved game and that a file holding something other than a saved game loads as null. Each test
 * starts on a fresh process.
 */
package com.midara.checkers.util;

import android.content.Context;

import com.midara.checkers.AppHost;
import com.midara.checkers.models.Game;
import com.midara.checkers.models.GameState;
import com.midara.checkers.models.HumanPlayer;
import com.midara.checkers.models.rules.Ruleset;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

import static com.midara.checkers.models.RulesTest.turn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PersistenceTest {

    private Context context;

    @Before
    public void setUp() {
        AppHost.newProcess();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void savedGameLoadsBack() {
        // A fresh process has no saved game.
        assertNull(Persistence.load(context));

        HumanPlayer human = new HumanPlayer();
        // The one-slot array lets the anonymous delegate hand the game's callback out to the test,
        // so the test can play the human's move itself.
        final Game.TurnCallback[] callback = new Game.TurnCallback[1];
        human.setDelegate(new HumanPlayer.Delegate() {
            @Override public void yourTurn(GameState state, Game.TurnCallback turnCallback) {
                callback[0] = turnCallback;
            }

            @Override public void abortTurn() {
            }
        });
        Game game = new Game(Ruleset.AMERICAN_CHECKERS, human, new HumanPlayer(), true);
        // Starting play asks the first player to move, which fills callback[0]; without this call
        // the next line would dereference null.
        game.resumePlaying();
        // turn, from RulesTest, builds the move 22-33; after it the game is on turn 1.
        callback[0].takeTurn(turn("22-33"));
        // 61_500 ms is checked back exactly, so elapsed time survives saving to the millisecond.
        game.setElapsedMs(61_500);

        Persistence.save(context, game);
        Game loaded = Persistence.load(context);
        assertNotNull(loaded);
        assertEquals(61_500, loaded.getElapsedMs());
        assertEquals(game.state(), loaded.state());
        assertEquals(1, loaded.turnNumber());
        // The game was built with true as its last argument, and that comes back from
        // getFlipBoard.
        assertTrue(loaded.getFlipBoard());
        // Undoing the one turn reaches the initial state, so the history was saved and not just
        // the current position.
        loaded.undo(1);
        assertTrue(loaded.isInInitialState());

        // Saving null clears the stored game, so load is null again.
        Persistence.save(context, null);
        assertNull(Persistence.load(context));
    }

    @Test
    public void unreadableFilesLoadAsNull() throws Exception {
        File file = new File(context.getFilesDir(), "game.txt");
        // The first write is a serialized object of the wrong type; the second is not serialized
        // data at all; load gives null for both.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject("not a game");
        }
        assertNull(Persistence.load(context));

        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("game".getBytes("UTF-8"));
        }
        assertNull(Persistence.load(context));
    }
}
