/*
 * Shows the rules preference screen, keeps the ruleset summary in step with stored preferences,
 * and reports each preference change to stats, analytics and the game. onCreate creates the
 * PrefUtils helper and builds the screen. onResume and onPause limit listening for
 * SharedPreferences changes to the time the fragment is resumed. On each change, choosing a new
 * ruleset first resets its overrides, then the screen is rebuilt so summaries show current values,
 * and the static showRestartPopupInGame raises the shared settings-changed flag, which
 * SettingsFragment also calls.
 */
package com.midara.checkers.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.midara.checkers.R;
import com.midara.checkers.activities.MainActivity;
import com.midara.checkers.analytics.HbiStatistics;
import com.midara.checkers.util.PrefUtils;
import com.midara.checkers.util.StatsUtils;
import com.midara.checkers.views.ListSummaryPreference;

public class RulesFragment extends PreferenceFragment
    implements SharedPreferences.OnSharedPreferenceChangeListener {
  private PrefUtils prefUtils;

  /**
   * Rebuilds the whole screen from the XML resource so the summaries below are recomputed from
   * current preference values; clearing the screen first keeps a second copy of the items from
   * being appended.
   */
  private void refreshViews() {
    setPreferenceScreen(null);
    addPreferencesFromResource(R.xml.rules);

    ListSummaryPreference rulesetPreference = (ListSummaryPreference) findPreference(
        getString(R.string.pref_key_ruleset));
    // A locale-based ruleset gets the fixed "Local" summary; the custom postfix below is applied
    // either way and is empty when the ruleset has no overrides.
    if (prefUtils.isRulesetLocaleBased()) {
      rulesetPreference.setCustomSummary("Local");
    }
    rulesetPreference.setSummaryPostfix(
        prefUtils.isRulesetCustomized() ? getString(R.string.ruleset_summary_custom_poststring)
            : "");
  }

  /**
   * Marks the settings as changed so the game can react to it.
   */
  static void showRestartPopupInGame(Context context, String key) {
    // Highlight and ads consent changes don't count as settings changes.
    if (!key.equals(context.getString(R.string.pref_key_highlight)) && !key
        .equals(context.getString(R.string.pref_ads_consent))) {
      // This method only ever sets the flag to true; any key other than the two excluded ones
      // counts as a change.
      MainActivity.settingsChanged = true;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must be set before refreshViews, which reads ruleset state through it.
    prefUtils = new PrefUtils(getActivity());
    HbiStatistics.Events.getStats().setRulesVisited();
    refreshViews();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Matches the registration in onResume, so changes made while this screen is paused are not
    // handled here.
    getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    // The reset runs before refreshViews so the rebuilt summary reflects the base ruleset without
    // the custom postfix.
    if (key.equals(getString(R.string.pref_key_ruleset))) {
      // If the player selects a ruleset, we should reset all overrides.
      prefUtils.resetToBaseRuleset();
    }
    refreshViews();
    StatsUtils.updateSettings(getActivity(), key, sharedPreferences);
    HbiStatistics.Events.getSender().settingsChanged();
    showRestartPopupInGame(getActivity(), key);
  }
}
