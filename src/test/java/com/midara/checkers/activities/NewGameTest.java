/*
 * Drives the new-game dialog on the main screen under Robolectric. setUp starts a new process,
 * launches the app, accepts consent and keeps the main activity that is then on top. Each test
 * opens the dialog from the menu or by tapping the board, clicks its radio buttons and OK or
 * cancel, then checks the saved preferences, the board message and the Game held in the activity's
 * private field. host.follow() runs after each menu click and tap, before the dialog is looked up.
 */
package com.midara.checkers.activities;

import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.midara.checkers.AppHost;
import com.midara.checkers.R;
import com.midara.checkers.models.Game;
import com.midara.checkers.models.HumanPlayer;
import com.midara.checkers.models.ai.ComputerPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewGameTest {
    private AppHost host;
    private MainActivity main;

    @Before
    public void setUp() {
        AppHost.newProcess();
        host = AppHost.launch();
        host.click(R.id.consent_accept);
        main = (MainActivity) host.top();
    }

    private static String title() {
        return AppHost.<TextView>find(R.id.board_message).getText().toString();
    }

    private String pref(int key) {
        // Keys are string resources resolved through the activity; the result is null for a choice
        // that was never saved.
        return PreferenceManager.getDefaultSharedPreferences(main).getString(main.getString(key), null);
    }

    private Game game() {
        // Reads the activity's private field directly, so tests get the very instance in use and
        // assertSame can tell whether cancel kept it.
        return ReflectionHelpers.getField(main, "game");
    }

    private void openFromMenu() {
        shadowOf(main).clickMenuItem(R.id.action_restart);
        host.follow();
    }

    private void tapBoard() {
        View board = main.findViewById(R.id.board);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A DOWN then an UP at the centre of the board, both with event times 0 and no meta
            // state, make one tap.
            board.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, board.getWidth() / 2f, board.getHeight() / 2f, 0));
        }
        host.follow();
    }

    /** The menu's new-game dialog starts a game against a friend. */
    @Test
    public void friendGame() {
        // The first game after consent is against the computer; choosing a friend changes the
        // message to "Black to move".
        assertEquals("Your turn", title());
        openFromMenu();
        host.click(R.id.popup_difficulty_multiplayer);
        host.click(R.id.popup_newgame_ok);
        // find gives null once the dialog has closed.
        assertNull(AppHost.find(R.id.popup_newgame_ok));
        assertEquals("Black to move", title());
        assertTrue(game().getPlayer1() instanceof HumanPlayer);
        assertTrue(game().getPlayer2() instanceof HumanPlayer);
    }

    /** Each choice is saved at once and shown again; cancel keeps the game, OK starts the chosen one. */
    @Test
    public void choicesSavedCancelKeepsGame() {
        Game before = game();
        openFromMenu();
        int[] ids = {R.id.popup_difficulty_easy, R.id.popup_difficulty_medium, R.id.popup_difficulty_hard,
                R.id.popup_difficulty_expert, R.id.popup_difficulty_multiplayer};
        String[] values = {"easy", "medium", "hard", "expert", "human"};
        // ids and values are paired by index: for example, i = 4 clicks multiplayer and expects
        // "human" to be saved.
        for (int i = 0; i < ids.length; i++) {
            host.click(ids[i]);
            assertEquals(values[i], pref(R.string.pref_key_opponent));
        }
        // Dark moves first in the device's ruleset, so white pawns play second.
        host.click(R.id.popup_pawn_white);
        assertEquals("second", pref(R.string.pref_key_playas));
        host.click(R.id.popup_pawn_black);
        assertEquals("first", pref(R.string.pref_key_playas));
        host.click(R.id.popup_newgame_abort);
        assertNull(AppHost.find(R.id.popup_newgame_ok));
        assertSame(before, game());
        assertEquals("Your turn", title());

        openFromMenu();
        // Cancel did not undo the saves, so the reopened dialog shows the last choices, friend and
        // black.
        assertTrue(AppHost.<RadioButton>find(R.id.popup_difficulty_multiplayer).isChecked());
        assertTrue(AppHost.<RadioButton>find(R.id.popup_pawn_black).isChecked());
        host.click(R.id.popup_difficulty_expert);
        host.click(R.id.popup_pawn_white);
        host.click(R.id.popup_newgame_ok);
        // With white the human plays second, so the computer sits as player 1, and expert gives it
        // difficulty 4.
        assertEquals(4, ((ComputerPlayer) game().getPlayer1()).getDifficulty());
        assertTrue(game().getPlayer2() instanceof HumanPlayer);
    }

    /** A board tap opens the dialog once the game has ended, not during play. */
    @Test
    public void boardTapOpensDialogAfterGameEnd() {
        tapBoard();
        // During play a tap on the board opens nothing.
        assertNull(AppHost.find(R.id.popup_newgame_ok));

        // Ending the game brings up the dialog with the nobody-wins title.
        game().declareDraw();
        host.follow();
        assertEquals(main.getString(R.string.player_nobody_win), AppHost.<TextView>find(R.id.popup_title).getText().toString());
        host.click(R.id.popup_newgame_abort);
        assertNull(AppHost.find(R.id.popup_newgame_ok));
        tapBoard();
        assertNotNull(AppHost.find(R.id.popup_newgame_ok));
    }
}
