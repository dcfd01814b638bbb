/*
 * List preference whose summary is an optional custom text, or else the label of the selected
 * entry, always followed by a postfix. setValue and setEntries call notifyChanged so the shown
 * summary refreshes when either changes.
 */
package com.midara.checkers.views;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class ListSummaryPreference extends ListPreference {

	private String customSummary;
	private String summaryPostfix;
	
	public ListSummaryPreference(Context context) {
		this(context, null);
	}
	
	public ListSummaryPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		summaryPostfix = "";
	}

	@Override
	public CharSequence getSummary() {
		CharSequence summary = customSummary;
		if (summary == null) summary = getEntry();
		// With neither a custom summary nor an entry, only the postfix shows.
		if (summary == null) summary = "";
		// Concatenating turns the summary into a plain String.
		summary += summaryPostfix;
		return summary;
	}
	
	public void setCustomSummary(String summary) {
		// Does not call notifyChanged, so the new text shows at the next refresh.
		customSummary = summary;
	}

	@Override
	public void setEntries(CharSequence[] entries) {
		super.setEntries(entries);
		notifyChanged();
	}
	
	public void setSummaryPostfix(String arg_postfix) {
		summaryPostfix = arg_postfix;
	}
	
	@Override
	public void setValue(String value) {
		super.setValue(value);
		notifyChanged();
	}
}
