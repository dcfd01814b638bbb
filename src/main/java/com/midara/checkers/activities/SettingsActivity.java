/*
 * Shows SettingsFragment in the layout's fragment container, under an action bar titled with the
 * settings title.
 */
package com.midara.checkers.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.midara.checkers.R;
import com.midara.checkers.fragments.SettingsFragment;

public class SettingsActivity extends BaseActivity {

  @Override
  protected String getInitialTitle() {
    return getString(R.string.title_settings);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_settings;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayShowTitleEnabled(true);
      actionBar.setTitle(getInitialTitle());
    }

    // replace drops any fragment already in the container, so it holds a single settings fragment
    // when the activity is created again.
    getFragmentManager()
        .beginTransaction()
        .replace(R.id.fragment_container, new SettingsFragment())
        .commit();
  }
}
