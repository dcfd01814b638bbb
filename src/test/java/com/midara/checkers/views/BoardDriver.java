package com.midara.checkers.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.midara.checkers.AppHost;
import com.midara.checkers.R;
import com.midara.checkers.models.BoardState;
import com.midara.checkers.models.Game;
import com.midara.checkers.models.GameState;
import com.midara.checkers.models.Location;
import com.midara.checkers.models.PieceType;
import com.midara.checkers.models.Player;
import com.midara.checkers.models.Side;
import com.midara.checkers.models.Turn;
import com.midara.checkers.models.ai.ComputerPlayer;
import com.midara.checkers.models.rules.Ruleset;
import com.midara.checkers.util.Persistence;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Deque;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays on the app's board as a person would: taps BoardView squares and waits for the app.
 */
class BoardDriver {
    static final PieceType[] PIECES = {PieceType.PLAYER1_MAN, PieceType.PLAYER2_MAN, PieceType.PLAYER1_KING, PieceType.PLAYER2_KING};
    AppHost host;
    boolean flipped;

    BoardDriver(AppHost host) {
        this.host = host;
    }

    /** Launches the app on a fresh data dir and accepts the consent screen. */
    static BoardDriver start() {
        AppHost.newProcess();
        AppHost host = AppHost.launch();
        host.click(R.id.consent_accept);
        return new BoardDriver(host);
    }

    /**
     * Saves, as the app's saved game, an American game on turn 0 with the pieces given as
     * (x, y, kind) triples, kind being an index into PIECES.
     */
    static void save(Player player1, Player player2, Side toPlay, int... pieces) {
        BoardState.Builder board = BoardState.builder().setSize(8).setSideToPlay(toPlay);
        for (int i = 0; i < pieces.length; i += 3) {
            board.setPieceAtLocation(PIECES[pieces[i + 2]], Location.create(pieces[i], pieces[i + 1]));
        }
        Game game = new Game(Ruleset.AMERICAN_CHECKERS, player1, player2, false);
        Deque<GameState> states = ReflectionHelpers.getField(game, "states");
        states.clear();
        states.push(GameState.create(Ruleset.AMERICAN_CHECKERS, board.build()));
        Persistence.save(RuntimeEnvironment.getApplication(), game);
    }

    /** Leaves MainActivity and comes back, as when the user switches apps. */
    void away(Runnable meanwhile) {
        host.topController().pause().stop();
        meanwhile.run();
        host.topController().restart().resume();
        host.follow();
    }

    void menu(int id) {
        shadowOf(host.top()).clickMenuItem(id);
        host.follow();
    }

    BoardView board() {
        return host.top().findViewById(R.id.board);
    }

    Game game() {
        return ReflectionHelpers.getField(host.top(), "game");
    }

    PieceType at(int x, int y) {
        return game().state().board().piecesByLocation().get(Location.create(x, y));
    }

    String text(int id) {
        return ((TextView) AppHost.find(id)).getText().toString();
    }

    SelectionViewModel.SquareHighlightState highlight(int x, int y) {
        return ((SelectionViewModel) board().getHumanPlayerDelegate()).getSquareHighlightState(Location.create(x, y));
    }

    ShadowSoundPool sounds() {
        SoundPool pool = ReflectionHelpers.getField(ReflectionHelpers.getField(host.top(), "audioUtils"), "soundPool");
        return shadowOf(pool);
    }

    int played(int sound) {
        return sounds().getResourcePlaybacks(sound).size();
    }

    /** A finger down and up at the centre of the square, after the screen has drawn the board. */
    void tap(int x, int y) {
        BoardView board = board();
        board.draw(new Canvas(Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888)));
        float square = board.getWidth() / 8f;
        float cx = flipped ? (7.5f - x) * square : (x + 0.5f) * square;
        float cy = flipped ? (y + 0.5f) * square : (7.5f - y) * square;
        long now = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, cx, cy, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, cx, cy, 0));
        host.follow();
    }

    /** Taps each (x, y) pair in turn, then waits until a person is to move or the game is over. */
    void play(int... squares) {
        for (int i = 0; i < squares.length; i += 2) {
            tap(squares[i], squares[i + 1]);
        }
        settle();
    }

    /** Taps the start and end of one of the legal turns, whichever the game lists first. */
    void tapAnyTurn() {
        Turn turn = game().state().legalTurns().iterator().next();
        tap(turn.startLocation().x(), turn.startLocation().y());
        tap(turn.endLocation().x(), turn.endLocation().y());
    }

    void settle() {
        for (int i = 0; i < 100; i++) {
            Game game = game();
            if (!board().isAnimating() && (game.isGameOver() || !(game.currentPlayer() instanceof ComputerPlayer))) {
                return;
            }
            idle(100);
        }
        throw new AssertionError("The app did not settle");
    }

    void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        host.follow();
    }
}
