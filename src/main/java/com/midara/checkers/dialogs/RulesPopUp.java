/*
 * Shows a summary of the active ruleset with a settings button and a close button. onBeforeShow
 * reads the possibly customized ruleset into fields and resolves the capture-backwards summary
 * text. onAfterShow then fills the three subrule views from those fields and wires the buttons to
 * the optional listeners. shouldBeShown lets callers decide from usage statistics whether to
 * display the popup at all.
 */
package com.midara.checkers.dialogs;

import android.app.Activity;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.midara.checkers.R;
import com.midara.checkers.analytics.HbiStatistics;
import com.midara.checkers.models.rules.CaptureRequirements;
import com.midara.checkers.models.rules.KingsBehavior;
import com.midara.checkers.models.rules.Ruleset;
import com.midara.checkers.util.PrefUtils;

public class RulesPopUp extends PopUp {
    private ButtonClickListener settingsButtonListener;
    private ButtonClickListener closeButtonListener;
    private CaptureRequirements captureRequirements;
    private KingsBehavior kingsBehavior;
    private String captureBackwards;

    public RulesPopUp setSettingsButtonListener(ButtonClickListener listener) {
        this.settingsButtonListener = listener;
        return this;
    }

    public RulesPopUp setCloseButtonListener(ButtonClickListener listener) {
        this.closeButtonListener = listener;
        return this;
    }

    @Override
    int getLayoutId() {
        return R.layout.popup_rules;
    }

    @Override
    protected void onAfterShow(Activity activity) {
        Button settings = popupView.findViewById(R.id.popup_rules_settings_button);
        settings.setOnClickListener(v -> onSettingsButtonClick());
        ImageButton closeButton = popupView.findViewById(R.id.popup_rules_close_button);
        closeButton.setOnClickListener(v -> onCloseButtonClick());
        TextView subrule1 = popupView.findViewById(R.id.popup_rules_subrule1);
        TextView subrule2 = popupView.findViewById(R.id.popup_rules_subrule2);
        TextView subrule3 = popupView.findViewById(R.id.popup_rules_subrule3);
        // The first two rules are turned into text here by PrefUtils helpers from the enums
        // captured in onBeforeShow. The third was already resolved to a string there.
        subrule1.setText(PrefUtils.mandatoryCapturesDescFromEnum(activity, captureRequirements));
        subrule2.setText(PrefUtils.kingsBehaviorDescFromEnum(activity, kingsBehavior));
        subrule3.setText(captureBackwards);
    }

    @Override
    protected void onBeforeShow(Activity activity) {
        PrefUtils prefUtils = new PrefUtils(activity);
        Ruleset ruleset = prefUtils.getMaybeCustomizedRuleset();
        captureRequirements = ruleset.captureRequirements();
        kingsBehavior = ruleset.kingsBehavior();
        captureBackwards = activity.getString(ruleset.menCanCaptureBackwards() ?
                R.string.pref_capture_backwards_summaryOn : R.string.pref_capture_backwards_summaryOff);
    }

    /**
     * Dismisses before notifying the listener. The close button uses the opposite order and
     * notifies first.
     */
    private void onSettingsButtonClick() {
        dismiss();
        if (settingsButtonListener != null) {
            settingsButtonListener.onButtonClicked();
        }
    }

    private void onCloseButtonClick() {
        if (closeButtonListener != null) {
            closeButtonListener.onButtonClicked();
        }
        dismiss();
    }

    /**
     * Returns true when statistics are unavailable, false once the rules have been visited, and
     * otherwise true unless the popup was already shown in the current session. For example, a
     * popup last shown at session 3 gives false while 3 sessions have started and true once 4
     * have.
     */
    public static boolean shouldBeShown() {
        if (HbiStatistics.Events == null) {
            return true;
        } else if (HbiStatistics.Events.getStats().areRulesVisited()) {
            return false;
        } else {
            return HbiStatistics.Events.getStats().getRulesPopupShownAtSessionNumber() !=
                    HbiStatistics.Events.getStats().getSessionsStartedCount();
        }
    }

    /**
     * Callback for a single button press; both listeners are optional and are skipped when null.
     */
    public interface ButtonClickListener {
        void onButtonClicked();
    }
}
