/*
 * Presents a new-game dialog with two radio groups, opponent difficulty and pawn color, and writes
 * each selection to preferences as soon as it changes. onBeforeShow keeps the activity and a
 * PrefUtils, and onAfterShow and both change handlers depend on them, so the handlers only work
 * after show has run. onAfterShow wires this layout's own ok and abort buttons to the inherited
 * click handlers and preselects both groups from the stored preferences. The ok and abort buttons
 * only dismiss the dialog and notify the listener; saving happens in the change handlers.
 */
package com.midara.checkers.dialogs;

import app.logging.AppLogger;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.midara.checkers.R;
import com.midara.checkers.models.rules.ColorType;
import com.midara.checkers.models.rules.FirstPlayerColor;
import com.midara.checkers.util.PrefUtils;

public class NewGamePopUp extends OkCancelPopUp {

    private Context context;
    private PrefUtils prefs;

    @Override
    int getLayoutId() {
        return R.layout.popup_new_game;
    }

    @Override
    protected void onAfterShow(Activity activity) {
        // This layout uses its own button ids, so the base class's onAfterShow is not called and
        // okButtonText and abortButtonText are not applied here.
        RadioGroup difficulty = popupView.findViewById(R.id.popup_difficulty);
        RadioGroup pawnColor = popupView.findViewById(R.id.popup_pawn_color);
        Button ok = popupView.findViewById(R.id.popup_newgame_ok);
        ok.setOnClickListener(v -> okButtonClicked());
        Button abort = popupView.findViewById(R.id.popup_newgame_abort);
        abort.setOnClickListener(v -> abortButtonClicked());
        // The listeners are attached before the check calls below, and RadioGroup.check fires the
        // change listener, so preselecting a button also writes that selection back to
        // preferences.
        difficulty.setOnCheckedChangeListener(this::onDifficultyChanged);
        pawnColor.setOnCheckedChangeListener(this::onPawnColorChanged);
        if (title != null) {
            ((TextView) popupView.findViewById(R.id.popup_title)).setText(title);
        }
        if (message != null) {
            ((TextView) popupView.findViewById(R.id.popup_message)).setText(message);
        }
        difficulty.check(getDifficulty(prefs));
        pawnColor.check(getPawnColor(prefs));
    }

    @Override
    protected void onBeforeShow(Activity activity) {
        context = activity;
        prefs = new PrefUtils(context);
    }

    /**
     * Maps the stored difficulty string to a radio button id. Any value other than the five listed
     * falls through to the easy button, and the difficulty listener attached earlier then saves
     * the easy value.
     */
    private int getDifficulty(PrefUtils prefs) {
        switch (prefs.getDifficulty()) {
            case "easy":
            default:
                return R.id.popup_difficulty_easy;
            case "medium":
                return R.id.popup_difficulty_medium;
            case "hard":
                return R.id.popup_difficulty_hard;
            case "expert":
                return R.id.popup_difficulty_expert;
            case "human":
                return R.id.popup_difficulty_multiplayer;
        }
    }

    // The radio buttons show pawn colors, while the preference stores the move order.
    private int getPawnColor(PrefUtils prefs) {
        ColorType playerColor = prefs.getPawnColor();
        // Which button a color selects depends on the ruleset's first color. With DARK moving
        // first, a stored DARK selects the white button and any other color selects black.
        // Otherwise DARK selects black and any other color selects white.
        if (prefs.getMaybeCustomizedRuleset().firstPlayerColor().equals(FirstPlayerColor.DARK)) {
            switch (playerColor) {
                case DARK:
                    return R.id.popup_pawn_white;
                default:
                    return R.id.popup_pawn_black;
            }
        } else {
            switch (playerColor) {
                case DARK:
                    return R.id.popup_pawn_black;
                default:
                    return R.id.popup_pawn_white;
            }
        }
    }

    /**
     * Turns the checked radio id into the opponent value taken from string resources, using the
     * context kept by onBeforeShow, and stores it under the opponent key.
     */
    private void onDifficultyChanged(RadioGroup radioGroup, int id) {
        String difficultyValue = null;
        String difficultyPref = context.getString(R.string.pref_key_opponent);
        switch (id) {
            case R.id.popup_difficulty_easy:
                difficultyValue = context.getString(R.string.pref_opponent_easy_value);
                break;
            case R.id.popup_difficulty_medium:
                difficultyValue = context.getString(R.string.pref_opponent_medium_value);
                break;
            case R.id.popup_difficulty_hard:
                difficultyValue = context.getString(R.string.pref_opponent_hard_value);
                break;
            case R.id.popup_difficulty_expert:
                difficultyValue = context.getString(R.string.pref_opponent_expert_value);
                break;
            case R.id.popup_difficulty_multiplayer:
                difficultyValue = context.getString(R.string.pref_opponent_human_value);
                break;
        }
        // An id outside the five buttons leaves the value null, so nothing is saved and the
        // previous preference stays.
        if (difficultyValue == null) {
            AppLogger.log("Unrecognized difficulty settings, ignoring change request");
            return;
        }
        prefs.savePrefs(difficultyPref, difficultyValue);
    }

    /**
     * Reverses getPawnColor: the chosen color is stored as first or second to move, depending on
     * which color the current ruleset lets move first. For example, with DARK first, white stores
     * the second value and black stores the first.
     */
    private void onPawnColorChanged(RadioGroup radioGroup, int id) {
        String prefName = context.getString(R.string.pref_key_playas);
        String prefValue = null;
        if (prefs.getMaybeCustomizedRuleset().firstPlayerColor().equals(FirstPlayerColor.DARK)) {
            switch (id) {
                case R.id.popup_pawn_white:
                    prefValue = context.getString(R.string.pref_playas_second_value);
                    break;
                case R.id.popup_pawn_black:
                    prefValue = context.getString(R.string.pref_playas_first_value);
                    break;
            }
        } else {
            switch (id) {
                case R.id.popup_pawn_white:
                    prefValue = context.getString(R.string.pref_playas_first_value);
                    break;
                case R.id.popup_pawn_black:
                    prefValue = context.getString(R.string.pref_playas_second_value);
                    break;
            }
        }
        // Only the two pawn ids set a value; any other id is logged and leaves the stored setting
        // unchanged.
        if (prefValue == null) {
            AppLogger.log("Unrecognized pawn color, ignoring change request");
            return;
        }
        prefs.savePrefs(prefName, prefValue);
    }
}
