/*
 * Plays endings through BoardDriver on the running MainActivity and checks what follows them: the
 * board message, the end popup, sounds, outcome counts, the rating popup after a second win, and a
 * draw offer after repeated positions. lose and win plant a position as the saved game while the
 * app is away and rely on the app reloading it when it comes back, so each test gets its driver
 * from BoardDriver.start or builds one over a launched AppHost. Further tests check that undo
 * keeps a finished game over, that the game and its clock survive leaving the app and a new
 * process, and that SecondsCounter stays stopped when cancelled from its own tick.
 */
package com.midara.checkers.views;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.midara.checkers.AppHost;
import com.midara.checkers.R;
import com.midara.checkers.activities.MainActivity;
import com.midara.checkers.analytics.HbiStatistics;
import com.midara.checkers.models.HumanPlayer;
import com.midara.checkers.models.Outcome;
import com.midara.checkers.models.Side;
import com.midara.checkers.models.ai.ComputerPlayer;
import com.midara.checkers.util.PrefUtils;
import com.midara.checkers.util.SecondsCounter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * How a game ends (win, loss, draw offer) and what follows, and a game kept while the app is away.
 */
@RunWith(RobolectricTestRunner.class)
public class GameEndTest {

    /** Against the easy computer, the human's last piece walks into the only capture. */
    private static void lose(BoardDriver d) {
        // The human's man at (0,4) faces the computer's man at (2,6); stepping to (1,5) puts it in
        // the only capture, which leaves the human no pieces.
        d.away(() -> BoardDriver.save(new HumanPlayer(), ComputerPlayer.forDifficulty(1), Side.PLAYER1, 0, 4, 0, 2, 6, 1));
        // play waits until the computer has moved, so the loss is settled when it returns.
        d.play(0, 4, 1, 5);
    }

    /** Against the easy computer, the human takes the computer's last piece. */
    private static void win(BoardDriver d) {
        // The human's man at (2,2) jumps the computer's only man at (3,3) and lands on (4,4).
        d.away(() -> BoardDriver.save(new HumanPlayer(), ComputerPlayer.forDifficulty(1), Side.PLAYER1, 2, 2, 0, 3, 3, 1));
        d.play(2, 2, 4, 4);
    }

    private static int count(BoardDriver d, Outcome outcome) {
        // 1 is the same value the planted games pass to ComputerPlayer.forDifficulty.
        return new PrefUtils(d.host.top()).getOutcomeCount(1, outcome);
    }

    @Test
    public void lossAndWinsAreToldCountedAndTheSecondWinAsksForARating() {
        BoardDriver d = BoardDriver.start();
        lose(d);
        assertEquals("The computer wins", d.text(R.id.board_message));
        assertEquals("The computer wins", d.text(R.id.popup_title));
        // Sounds are counted per resource, so the loss plays the lose sound exactly once.
        assertEquals(1, d.played(R.raw.sound_lose));
        assertEquals(1, count(d, Outcome.LOSE));

        win(d);
        assertEquals("You win!", d.text(R.id.board_message));
        assertEquals("You win!", d.text(R.id.popup_title));
        // The winning jump plays the capture sound once, and the win that follows plays the win
        // sound once.
        assertEquals(1, d.played(R.raw.sound_capture));
        assertEquals(1, d.played(R.raw.sound_win));
        assertEquals(1, count(d, Outcome.WIN));
        // After the first win there is no rating popup.
        assertNull(AppHost.find(R.id.popup_rate_us_later));

        win(d);
        assertEquals(2, count(d, Outcome.WIN));
        // While the rating popup is open, the new-game OK button is not on screen.
        assertNull(AppHost.find(R.id.popup_newgame_ok));
        d.host.click(R.id.popup_rate_us_later);
        assertNull(AppHost.find(R.id.popup_rate_us_later));
        // Later closes the popup without marking the app rated.
        assertFalse(HbiStatistics.Events.isAppRated());
        assertEquals("You win!", d.text(R.id.popup_title));

        // The dialog's OK starts a new game.
        d.host.click(R.id.popup_newgame_ok);
        assertEquals(0, d.game().turnNumber());
        assertEquals("Your turn", d.text(R.id.board_message));
    }

    @Test
    public void undoLeavesAFinishedGameEnded() {
        BoardDriver d = BoardDriver.start();
        win(d);
        // Closing the end popup without starting a new game leaves the won game on the board,
        // where undo can be tried.
        d.host.click(R.id.popup_newgame_abort);
        d.host.click(R.id.toolbar_undo);
        // Undo does not reopen play: the game stays over and still shows the win.
        assertTrue(d.game().isGameOver());
        assertEquals("You win!", d.text(R.id.board_message));
    }

    /** Wins twice, so the rating popup opens, and taps one of its buttons. */
    private static Intent rate(int button) {
        BoardDriver d = BoardDriver.start();
        win(d);
        win(d);
        AppHost.find(button).performClick();
        // null when the button started no activity.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        d.host.follow();
        // Both rating buttons mark the app rated and leave the end popup in place; only the
        // activity they start differs.
        assertTrue(HbiStatistics.Events.isAppRated());
        assertEquals("You win!", d.text(R.id.popup_title));
        return started;
    }

    @Test
    public void ratingGoodOpensTheStore() {
        Intent store = rate(R.id.popup_rate_us_good);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store intent views the market URI for the app's package.
        assertEquals("market://details?id=com.midara.checkers", store.getDataString());
    }

    @Test
    public void ratingBadOnlyMarksTheAppRated() {
        assertNull(rate(R.id.popup_rate_us_bad));
    }

    @Test
    public void aRepeatedPositionOffersADrawBetweenFriends() {
        BoardDriver d = BoardDriver.start();
        // Two people share the board, each with one king: player 1's at (0,0) and player 2's at
        // (7,7).
        d.away(() -> BoardDriver.save(new HumanPlayer(), new HumanPlayer(), Side.PLAYER1, 0, 0, 2, 7, 7, 3));
        // The kings shuttle; the position repeats from turn 4, but no offer comes before turn 9.
        for (int i = 0; i < 2; i++) {
            d.play(0, 0, 1, 1);
            d.play(7, 7, 6, 6);
            d.play(1, 1, 0, 0);
            d.play(6, 6, 7, 7);
        }
        // Eight turns of shuttling bring no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        // The ninth turn brings the draw offer.
        d.play(0, 0, 1, 1);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals("Your opponent offers a draw. Do you accept?",
                ((TextView) offer.findViewById(android.R.id.message)).getText().toString());

        ((AlertDialog) offer).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting ends the game as a draw, which plays the win sound.
        d.host.follow();
        assertTrue(d.game().isGameOver());
        assertEquals("It is a draw", d.text(R.id.board_message));
        assertEquals("It is a draw", d.text(R.id.popup_title));
        assertEquals(1, d.played(R.raw.sound_win));
    }

    @Test
    public void theGameAndItsClockOutliveLeavingTheApp() {
        BoardDriver d = BoardDriver.start();
        // play moves one man and waits for the computer's reply, so the game is on turn 2
        // afterwards.
        d.play(2, 2, 3, 3);
        // Five seconds of main-looper time move the clock off 0:00.
        d.idle(5000);
        String clock = d.text(R.id.toolbar_timer);
        // Kept to compare with the board that the next process loads.
        Object board = d.game().state().board();
        assertNotEquals("0:00", clock);

        // The clock stands still while the app is away.
        d.away(() -> d.idle(10000));
        assertEquals(clock, d.text(R.id.toolbar_timer));

        // Destroying the activity and starting a new process make the next launch load the saved
        // game; its board, turn count and clock must match what was left.
        d.host.topController().pause().stop().destroy();
        d.idle(10000);
        AppHost.newProcess();
        BoardDriver e = new BoardDriver(AppHost.launch());
        assertTrue(e.host.top() instanceof MainActivity);
        assertEquals(board, e.game().state().board());
        assertEquals(2, e.game().turnNumber());
        assertEquals(clock, e.text(R.id.toolbar_timer));

        // And play goes on.
        e.tapAnyTurn();
        e.settle();
        assertEquals(4, e.game().turnNumber());
    }

    /** A clock that stops itself on one of its ticks stays stopped. */
    @Test
    public void aClockStoppedOnItsOwnTickStaysStopped() {
        List<Integer> ticks = new ArrayList<>();
        // The counter starts ticking from its constructor, and cancel is called from inside the
        // third tick.
        new SecondsCounter(0) {
            @Override
            protected void secondsChanged(int seconds) {
                ticks.add(seconds);
                if (seconds == 2) {
                    cancel();
                }
            }
        };
        // Five seconds leave room for ticks 3 to 5, so a list that ends at 2 shows that the cancel
        // held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Arrays.asList(0, 1, 2), ticks);
    }
}
