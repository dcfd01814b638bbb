/*
 * Looks up the toolbar and its timer, rules and undo views in the activity once and offers setters
 * for them. The timer and button setup methods return silently when their view is absent from the
 * layout. The rules button shows a personal icon when preferences mark the ruleset as customized,
 * and otherwise the ruleset's flag.
 */
package com.midara.checkers.views;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.midara.checkers.R;
import com.midara.checkers.models.rules.Ruleset;
import com.midara.checkers.util.PrefUtils;

public class ToolbarViewModel {

	private Toolbar toolbar;
	private PrefUtils prefUtils;
	private TextView timerView;
	private LabelImageButton rulesButton;
	private LabelImageButton undoButton;

	public ToolbarViewModel(Activity activity) {
		this.prefUtils = new PrefUtils(activity);
		this.toolbar = activity.findViewById(R.id.toolbar);

		this.timerView = activity.findViewById(R.id.toolbar_timer);
		this.rulesButton = activity.findViewById(R.id.toolbar_rules);
		this.undoButton = activity.findViewById(R.id.toolbar_undo);
	}

	public Toolbar getToolbar() {
		return toolbar;
	}

	public void refreshRulesFlag(Ruleset rules) {
		// The customized preference takes precedence over the given ruleset's flag.
		final int flagResourceId = prefUtils.isRulesetCustomized() ? R.drawable.icon_personal_01 : rules.flagResourceId();
		rulesButton.setImage(flagResourceId);
	}

	public void setTimerText(String text) {
		if (timerView == null) return;
		this.timerView.setText(text);
	}

	public void setupRulesButton(View.OnClickListener listener, Ruleset rules) {
		if (rulesButton == null) return;
		// LabelImageButton passes the listener on to its image and label, so a tap on either
		// reaches it.
		rulesButton.setOnClickListener(view -> listener.onClick(view));
		refreshRulesFlag(rules);
	}

	public void setupUndoButton(View.OnClickListener listener) {
		if (undoButton == null) return;
		undoButton.setOnClickListener(listener);
	}
}
