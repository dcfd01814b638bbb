/*
 * Shows the general settings screen, choosing the "play as" labels by which color moves first, and
 * forwards each preference change to stats, analytics and the restart flag kept by RulesFragment.
 * Listening is limited to the resumed period through onResume and onPause, and onDestroy reports
 * the Settings menu button as completed. Unlike RulesFragment, a change here does not rebuild the
 * screen, so the play-as labels are chosen only when onCreate runs.
 */
package com.midara.checkers.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.midara.checkers.R;
import com.midara.checkers.analytics.HbiStatistics;
import com.midara.checkers.util.ButtonMenu;
import com.midara.checkers.util.PrefUtils;
import com.midara.checkers.util.StatsUtils;
import com.midara.checkers.views.ListSummaryPreference;

public class SettingsFragment extends PreferenceFragment
    implements SharedPreferences.OnSharedPreferenceChangeListener {
  private PrefUtils prefUtils;

  /**
   * Clearing the screen before loading the XML stops repeated calls from adding the items twice.
   */
  private void refreshViews() {
    setPreferenceScreen(null);
    addPreferencesFromResource(R.xml.preferences);

    ListSummaryPreference playasPref = (ListSummaryPreference)
        findPreference(getString(R.string.pref_key_playas));
    // Only DARK selects the black-first labels; every other first-player color falls through to
    // the white-first default.
    switch (prefUtils.getFirstPlayerColor()) {
      default:
        playasPref.setEntries(R.array.pref_playas_whitefirst_entryDescs);
        break;
      case DARK:
        playasPref.setEntries(R.array.pref_playas_blackfirst_entryDescs);
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    prefUtils = new PrefUtils(getActivity());
    refreshViews();
  }

  @Override
  public void onPause() {
    super.onPause();
    getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
  }

  /**
   * Records the changed setting in the stats and, where it needs one, asks for a restart when the
   * game is shown again.
   */
  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    StatsUtils.updateSettings(getActivity(), key, sharedPreferences);
    HbiStatistics.Events.getSender().settingsChanged();
    RulesFragment.showRestartPopupInGame(getActivity(), key);
  }

  @Override
  public void onDestroy() {
    // The completion event is sent whenever the fragment is destroyed, whether or not any setting
    // changed.
    HbiStatistics.Events.getSender().menuButtonCompleted(ButtonMenu.Settings);
    super.onDestroy();
  }
}
