package com.midara.checkers.views;

import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.widget.TextView;

import com.midara.checkers.AppHost;
import com.midara.checkers.R;
import com.midara.checkers.activities.MainActivity;
import com.midara.checkers.activities.RulesActivity;
import com.midara.checkers.models.Game;
import com.midara.checkers.models.HumanPlayer;
import com.midara.checkers.models.PieceType;
import com.midara.checkers.models.Side;
import com.midara.checkers.models.ai.ComputerPlayer;
import com.midara.checkers.models.rules.Ruleset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.midara.checkers.views.SelectionViewModel.SquareHighlightState.CAN_MOVE_FROM;
import static com.midara.checkers.views.SelectionViewModel.SquareHighlightState.CAN_MOVE_TO;
import static com.midara.checkers.views.SelectionViewModel.SquareHighlightState.INVALID_SELECTION;
import static com.midara.checkers.views.SelectionViewModel.SquareHighlightState.NONE;
import static com.midara.checkers.views.SelectionViewModel.SquareHighlightState.SELECTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Playing by taps on the board: against the computer, between two people, as second, undo, and
 * the rules popup that taps on pieces that cannot move bring up; the board and toolbar views.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    @Test
    public void playAgainstTheComputer() {
        BoardDriver d = BoardDriver.start();
        assertEquals("Your turn", d.text(R.id.board_message));
        assertEquals(CAN_MOVE_FROM, d.highlight(2, 2));
        assertEquals(NONE, d.highlight(1, 1));

        d.tap(2, 2);
        assertEquals(SELECTED, d.highlight(2, 2));
        assertEquals(CAN_MOVE_TO, d.highlight(3, 3));
        assertEquals(CAN_MOVE_TO, d.highlight(1, 3));
        // A square that is no destination drops the selection and moves nothing.
        d.tap(2, 4);
        assertEquals(CAN_MOVE_FROM, d.highlight(2, 2));
        assertEquals(0, d.game().turnNumber());

        d.play(2, 2, 3, 3);
        assertEquals(PieceType.PLAYER1_MAN, d.at(3, 3));
        assertNull(d.at(2, 2));
        assertEquals(2, d.game().turnNumber());
        assertEquals("Your turn", d.text(R.id.board_message));
        assertEquals(2, d.played(R.raw.sound_move));

        // Undo while the computer thinks takes back the human's turn only, and the computer stays put.
        d.tapAnyTurn();
        assertTrue(d.game().currentPlayer() instanceof ComputerPlayer);
        d.host.click(R.id.toolbar_undo);
        assertEquals(2, d.game().turnNumber());
        d.idle(3000);
        assertEquals(2, d.game().turnNumber());
        assertEquals("Your turn", d.text(R.id.board_message));

        // Undo while the human is to move takes back the computer's reply too.
        d.host.click(R.id.toolbar_undo);
        assertEquals(0, d.game().turnNumber());
        assertEquals(PieceType.PLAYER1_MAN, d.at(2, 2));

        // Taps on pieces that cannot move open the rules popup; its close button just closes it.
        for (int i = 0; i < 6; i++) {
            d.tap(0, 0);
        }
        assertEquals(INVALID_SELECTION, d.highlight(0, 0));
        d.host.click(R.id.popup_rules_close_button);
        assertNull(AppHost.find(R.id.popup_rules_settings_button));
        assertTrue(d.host.top() instanceof MainActivity);
    }

    @Test
    public void capturesAreMandatoryAndChainToTheCrown() {
        BoardDriver d = BoardDriver.start();
        // Man (1,3) must jump (2,4) and (2,6) and is crowned on (1,7); man (5,1) may not move.
        d.away(() -> BoardDriver.save(new HumanPlayer(), ComputerPlayer.forDifficulty(1), Side.PLAYER1,
                1, 3, 0, 5, 1, 0, 2, 4, 1, 2, 6, 1, 7, 7, 1));
        assertEquals(CAN_MOVE_FROM, d.highlight(1, 3));
        assertEquals(NONE, d.highlight(5, 1));

        // The rules popup's other button goes to the rules screen.
        for (int i = 0; i < 6; i++) {
            d.tap(5, 1);
        }
        d.host.click(R.id.popup_rules_settings_button);
        assertTrue(d.host.top() instanceof RulesActivity);
        d.host.top().finish();
        d.host.follow();

        d.play(1, 3, 1, 7);
        assertEquals(PieceType.PLAYER1_KING, d.at(1, 7));
        assertNull(d.at(2, 4));
        assertNull(d.at(2, 6));
        assertEquals(2, d.played(R.raw.sound_capture));
        assertEquals(1, d.played(R.raw.sound_crowned));
        // The computer's only answer.
        assertEquals(PieceType.PLAYER2_MAN, d.at(6, 6));
        assertEquals("Your turn", d.text(R.id.board_message));
    }

    @Test
    public void twoPlayersOnOneDevice() {
        AppHost.newProcess();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_highlight", false).commit();
        BoardDriver d = new BoardDriver(AppHost.launch());
        d.host.click(R.id.consent_accept);
        d.menu(R.id.action_restart);
        d.host.click(R.id.popup_difficulty_multiplayer);
        d.host.click(R.id.popup_newgame_ok);
        assertEquals("Black to move", d.text(R.id.board_message));
        assertEquals(NONE, d.highlight(2, 2));

        d.play(2, 2, 3, 3);
        assertEquals("White to move", d.text(R.id.board_message));
        d.play(5, 5, 4, 4);
        assertEquals(PieceType.PLAYER2_MAN, d.at(4, 4));
        assertEquals("Black to move", d.text(R.id.board_message));

        d.host.click(R.id.toolbar_undo);
        assertEquals(1, d.game().turnNumber());
        assertEquals(PieceType.PLAYER2_MAN, d.at(5, 5));
        assertEquals("White to move", d.text(R.id.board_message));
    }

    @Test
    public void playingSecondFlipsTheBoard() {
        BoardDriver d = BoardDriver.start();
        d.menu(R.id.action_restart);
        d.host.click(R.id.popup_pawn_white);
        d.host.click(R.id.popup_newgame_ok);
        d.settle();
        assertTrue(d.game().getFlipBoard());
        assertEquals(1, d.game().turnNumber());

        d.flipped = true;
        d.tap(7, 5);
        d.tap(6, 4);
        assertEquals(PieceType.PLAYER2_MAN, d.at(6, 4));
        assertEquals(2, d.game().turnNumber());
    }

    /** Given a second game, the board shows and resumes that one only. */
    @Test
    public void theBoardFollowsOnlyItsLastGame() {
        BoardViewModel board = new BoardViewModel(() -> { });
        Game first = new Game(Ruleset.AMERICAN_CHECKERS, new HumanPlayer(), new HumanPlayer(), false);
        board.setGame(first);
        board.setGame(new Game(Ruleset.TURKISH_DRAUGHTS, new HumanPlayer(), new HumanPlayer(), false));
        first.pausePlaying();
        first.resumePlaying();
        assertEquals(32, board.getAllPieceLocations().size());
    }

    /** A toolbar button made in code takes its text, image and taps like an inflated one. */
    @Test
    public void aLabelImageButtonMadeInCode() {
        LabelImageButton button = new LabelImageButton(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        button.setText("Undo");
        button.setImage(R.drawable.icon_personal_01);
        int[] taps = new int[1];
        button.setOnClickListener(v -> taps[0]++);
        button.findViewById(R.id.label_image_button).performClick();
        assertEquals("Undo", ((TextView) button.findViewById(R.id.label_image_text)).getText().toString());
        assertEquals(1, taps[0]);
    }
}
