/*
 * Checks the events the app logs under the "AppsFlyer" tag as tracked: game starts, games-played
 * milestones, consecutive-day streaks, and games won or lost. Streak state is set up by writing
 * the tracker's JSON file directly and then initializing Analytics so that it loads the file. For
 * finished games, a one-capture-from-the-end position is saved through Persistence and then played
 * by tapping board squares, or by the computer after a pause and resume. Each test starts a new
 * process first.
 */
package com.midara.checkers.analytics;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;

import com.midara.checkers.AppHost;
import com.midara.checkers.R;
import com.midara.checkers.models.BoardState;
import com.midara.checkers.models.Game;
import com.midara.checkers.models.GameState;
import com.midara.checkers.models.HumanPlayer;
import com.midara.checkers.models.Location;
import com.midara.checkers.models.PieceType;
import com.midara.checkers.models.Side;
import com.midara.checkers.models.ai.ComputerPlayer;
import com.midara.checkers.models.rules.Ruleset;
import com.midara.checkers.util.Persistence;
import com.midara.checkers.views.BoardView;
import com.talmetec.appsflyer.AppsFlyerTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the app reports to the attribution tracker.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same file holds the streak that lastPlayed writes and that trackConsecutiveDay updates.
     */
    private final File streakFile = new File(app.getFilesDir(), "AppsFlyerLocalData.json");

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    private static List<String> tracked() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyer")) {
            if (item.msg.startsWith("trackEvent ")) {
                // Only lines starting with "trackEvent " count, and the event is the second word:
                // "trackEvent game_won" gives "game_won".
                events.add(item.msg.split(" ")[1]);
            }
        }
        return events;
    }

    /**
     * The streak as earlier runs left it, loaded as the app does when it starts.
     */
    private void lastPlayed(int daysAgo, int days, boolean broken) throws IOException {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -daysAgo);
        // Written as day/month/year with Calendar.MONTH as it is, counted from 0.
        String date = day.get(Calendar.DAY_OF_MONTH) + "/" + day.get(Calendar.MONTH) + "/" + day.get(Calendar.YEAR);
        Files.write(streakFile.toPath(), String.format("{\"lastPlayDate\":\"%s\",\"consecutiveDays\":%d,\"streakBroken\":%b}",
                date, days, broken).getBytes());
        new Analytics(app).initialize();
    }

    @Test
    public void playTracksGamesStartedAndPlayedAndThirdDayInARow() throws IOException {
        // Played yesterday with two days in a row, so playing today makes the third.
        lastPlayed(1, 2, false);
        AppHost host = AppHost.launch();
        host.click(R.id.consent_accept);
        // The first game started when consent was accepted, so games 2 to 10 give ten starts in
        // all.
        for (int game = 2; game <= 10; game++) {
            shadowOf(host.top()).clickMenuItem(R.id.action_restart);
            host.follow();
            host.click(R.id.popup_newgame_ok);
        }
        List<String> tracked = tracked();
        assertEquals(10, Collections.frequency(tracked, "game_started"));
        tracked.removeAll(Collections.singleton("game_started"));
        // The streak event comes first, then the milestones at 3, 5 and 10 games, in that order.
        assertEquals(Arrays.asList("continuous_play_3_days", "games_played_3", "games_played_5", "games_played_10"), tracked);
    }

    @Test
    public void gapOfTwoDaysBreaksTheStreakForGood() throws IOException {
        // Last played two days ago: the tracker saves the streak as broken with 0 days.
        lastPlayed(2, 2, false);
        AppsFlyerTracker.trackConsecutiveDay(app);
        String saved = new String(Files.readAllBytes(streakFile.toPath()));
        assertTrue(saved, saved.contains("\"streakBroken\":true") && saved.contains("\"consecutiveDays\":0"));
        // Even when yesterday is the last day played, a streak saved as broken adds no events.
        lastPlayed(1, 2, true);
        AppsFlyerTracker.trackConsecutiveDay(app);
        assertEquals(Collections.emptyList(), tracked());
    }

    /**
     * A saved game where the side to play captures the other side's last man.
     */
    private void saveLastCapture(Side toPlay) {
        Game game = new Game(Ruleset.AMERICAN_CHECKERS, new HumanPlayer(), ComputerPlayer.forDifficulty(1), false);
        // Player 1's man at (1,1) and player 2's man at (2,2) touch diagonally: player 1 takes by
        // landing on (3,3), player 2 by landing on (0,0).
        BoardState board = BoardState.builder().setSize(8).setSideToPlay(toPlay)
                .setPieceAtLocation(PieceType.PLAYER1_MAN, Location.create(1, 1))
                .setPieceAtLocation(PieceType.PLAYER2_MAN, Location.create(2, 2)).build();
        // The new state goes onto the front of the game's states deque, so the saved game has it
        // as its current state.
        ReflectionHelpers.<Deque<GameState>>getField(game, "states").push(GameState.create(Ruleset.AMERICAN_CHECKERS, board));
        Persistence.save(app, game);
    }

    private static void tap(BoardView board, int x, int y) {
        // Squares are a smaller side divided by 8, the grid is centred, and y counts up from the
        // bottom. On a 320x400 board a square is 40, left is 0 and bottom is 360, so (1,1) is
        // tapped at (60, 300).
        float square = Math.min(board.getWidth(), board.getHeight()) / 8f;
        float left = (board.getWidth() - 8 * square) / 2;
        float bottom = (board.getHeight() + 8 * square) / 2;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            board.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, left + (x + .5f) * square, bottom - (y + .5f) * square, 0));
        }
    }

    @Test
    public void finishedGamesTrackWonAndLost() {
        AppHost host = AppHost.launch();
        // The position is saved while the consent screen is up; the taps below play player 1's
        // capture on it.
        saveLastCapture(Side.PLAYER1);
        host.click(R.id.consent_accept);
        BoardView board = AppHost.find(R.id.board);
        // The frame a screen would show; the board takes its geometry from drawing.
        board.draw(new Canvas(Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888)));
        tap(board, 1, 1);
        tap(board, 3, 3);
        // Advancing the main looper by 600 ms runs delayed work before the events are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(Arrays.asList("game_won"), tracked());

        host.topController().pause();
        // The saved game is replaced while the app is paused. After resume the computer, player 2,
        // takes the human's last man, and the 2600 ms idle gives its turn and the end time to run.
        saveLastCapture(Side.PLAYER2);
        host.topController().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        assertEquals(Arrays.asList("game_won", "game_lost"), tracked());
    }
}
