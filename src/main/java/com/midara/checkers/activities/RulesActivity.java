/*
 * Shows RulesFragment under a titled action bar in the layout's fragment container. When the
 * screen is destroyed, it reports completion either as a toolbar action or as a menu action,
 * depending on the "button" extra set by MainActivity.openRules.
 */
package com.midara.checkers.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.midara.checkers.R;
import com.midara.checkers.analytics.HbiStatistics;
import com.midara.checkers.fragments.RulesFragment;
import com.midara.checkers.util.ButtonHud;
import com.midara.checkers.util.ButtonMenu;

public class RulesActivity extends BaseActivity {

  @Override
  protected String getInitialTitle() {
    return getString(R.string.pref_rules_title);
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

    getFragmentManager()
        .beginTransaction()
        .replace(R.id.fragment_container, new RulesFragment())
        .commit();
  }

  @Override
  public void onDestroy() {
    // Any value other than "hud", including a missing extra, is reported as a menu action.
    if ("hud".equals(getIntent().getSerializableExtra("button"))) {
      HbiStatistics.Events.getSender().buttonCompleted(ButtonHud.Rules);
    } else {
      HbiStatistics.Events.getSender().menuButtonCompleted(ButtonMenu.Rules);
    }

    super.onDestroy();
  }
}
