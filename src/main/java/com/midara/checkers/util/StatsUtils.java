/*
 * Copies one changed preference into the shared PlayerStats, translating stored values into fixed
 * analytics labels. The key is compared with each preference-key resource in turn, and only the
 * first match is handled. A key matching none changes nothing.
 */
package com.midara.checkers.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.midara.checkers.R;
import com.midara.checkers.analytics.HbiStatistics;

public class StatsUtils {

	public static void updateSettings(Context context, String key, SharedPreferences prefs) {
		PlayerStats stats = HbiStatistics.Events.getStats();

		if (key.equals(context.getString(R.string.pref_key_opponent))) {
			// The value is lowercased first. The human value becomes "friend", and any other value
			// is stored unchanged.
			String opponent = prefs.getString(key, "").toLowerCase();
			if (opponent.equals(context.getString(R.string.pref_opponent_human_value))) {
				stats.setSetOponent("friend");
			} else {
				stats.setSetOponent(opponent);
			}
		}else if (key.equals(context.getString(R.string.pref_key_capture_backwards))) {
			boolean captureBackwards = prefs.getBoolean(key, false);
			stats.setSetCapBack(captureBackwards);

		} else if (key.equals(context.getString(R.string.pref_key_playas))) {
			// Values other than the three known ones leave the stat as it was.
			String playas = prefs.getString(key, "").toLowerCase();
			if (playas.equals(context.getString(R.string.pref_playas_first_value))) {
				stats.setSetPlayAs("black");
			} else if (playas.equals(context.getString(R.string.pref_playas_second_value))) {
				stats.setSetPlayAs("white");
			} else if (playas.equals(context.getString(R.string.pref_playas_random_value))) {
				stats.setSetPlayAs("random");
			}

		} else if (key.equals(context.getString(R.string.pref_key_highlight))) {
			boolean show = prefs.getBoolean(key, false);
			stats.setSetHighlights(show);

		} else if (key.equals(context.getString(R.string.pref_key_ruleset))) {
			// Not lowercased. Only the exact value "american" is renamed to "english", and every
			// other ruleset passes through.
			String ruleset = prefs.getString(key, "");
			if (ruleset.equals("american")) {
				ruleset = "english";
			}
			stats.setSetVariant(ruleset);

		} else if (key.equals(context.getString(R.string.pref_key_boardsize))) {
			// Takes the text before the first x, so "8x8" gives 8 and a value without x is parsed
			// whole. A non-numeric result is reported on standard output and the stat is left
			// unchanged.
			String boardsize = prefs.getString(key, "6");
			String bStr = boardsize.split("x")[0];
			try {
				int value = Integer.parseInt(bStr);
				stats.setSetBoard(value);
			}catch (NumberFormatException e) {
				System.out.println("Did not set board size: parsed value is not a number");
			}
		} else if (key.equals(context.getString(R.string.pref_key_mandatory_capture))) {
			// Capture and flying-king values map to labels, and an unknown value sets nothing.
			String captures = prefs.getString(key, "");
			if (captures.equals(context.getString(R.string.pref_mandatory_capture_off_value))) {
				stats.setSetManCaptures("no");
			} else if (captures.equals(context.getString(R.string.pref_mandatory_capture_on_choose_any_value))) {
				stats.setSetManCaptures("yes_any");
			} else if (captures.equals(context.getString(R.string.pref_mandatory_capture_max_pieces_value))) {
				stats.setSetManCaptures("yes_pieces");
			} else if (captures.equals(context.getString(R.string.pref_mandatory_capture_max_pieces_kings_value))) {
				stats.setSetManCaptures("yes_kings");
			}
		} else if (key.equals(context.getString(R.string.pref_key_flying_kings))) {
			String kings = prefs.getString(key, "");
			if (kings.equals(context.getString(R.string.pref_flying_kings_off_value))) {
				stats.setSetFlyingKings("no");
			} else if (kings.equals(context.getString(R.string.pref_flying_kings_limited_value))) {
				stats.setSetFlyingKings("yes_immed");
			} else if (kings.equals(context.getString(R.string.pref_flying_kings_unlimited_value))) {
				stats.setSetFlyingKings("yes_any");
			}
		}
	}
}
