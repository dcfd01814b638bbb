/*
 * Shows the consent screen with policy links, an ads-consent switch and an expandable details
 * area, and leaves only the accept button as a way out. Accepting marks consent in the statistics
 * and reports it if it was new, then saves the ads choice to default shared preferences and closes
 * the screen. When consent was given before, the switch starts from the saved ads choice and the
 * accept button reads OK.
 */
package com.midara.checkers.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.midara.checkers.R;
import com.midara.checkers.analytics.HbiStatistics;

public class ConsentActivity extends AppCompatActivity {

  /**
   * Starts true, so the toggle in onCreate first sets the details area to the normal height.
   */
  private boolean isExpanded = true;
  /**
   * Defaults to accepted the first time; replaced by the saved choice when consent was given
   * before.
   */
  private boolean adsConsentAccepted = true;
  private LinearLayout rootLayout;
  private ScrollView moreInfoScrollView;

  /**
   * Wraps the caption in an HTML anchor; LinkMovementMethod makes the link respond to taps.
   */
  void makeLinkClickable(TextView tv, String caption, String address) {
    tv.setClickable(true);
    tv.setMovementMethod(LinkMovementMethod.getInstance());
    String link = "<a href=\"" + address + "\">" + caption + "</a>";
    tv.setText(Html.fromHtml(link));
  }

  @Override
  public void onBackPressed() {
    // Lock user inside this activity
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_consent);

    rootLayout = findViewById(R.id.consent_root_layout);
    moreInfoScrollView = findViewById(R.id.consent_more_info_scroll_view);

    setHyperlinks();

    setButtonActions();

    toggleMoreInfo();

    // Report GDPR display while consent is not yet accepted
    if (!HbiStatistics.Events.isGdprConsentAccepted()) {
      HbiStatistics.Events.getSender().gdprDisplayed();
    }
  }

  /**
   * Stored under the key named by pref_ads_consent; apply writes in the background.
   */
  void saveAdsConsentSettings(boolean isChecked) {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean(getString(R.string.pref_ads_consent), isChecked);
    editor.apply();
  }

  void setButtonActions() {
    Button acceptButton = findViewById(R.id.consent_accept);
    if (HbiStatistics.Events.isGdprConsentAccepted()) {
      acceptButton.setText(R.string.ok);
    }
    // The accepted event is sent only if the stored flag was still false, and that check happens
    // before the flag is set to true, so the event fires only on the first acceptance.
    acceptButton.setOnClickListener(view -> {
      System.out.println("[GDPR] GDPR consent accepted");
      if (adsConsentAccepted) {
        System.out.println("[GDPR] Ads consent accepted");
      } else {
        System.out.println("[GDPR] Ads consent rejected");
      }
      if (!HbiStatistics.Events.isGdprConsentAccepted()) {
        HbiStatistics.Events.getSender().gdprAccepted();
      }
      HbiStatistics.Events.getStats().setGdprConsentAccepted(true);
      // Statistics are saved before finish so that the accepted flag lasts beyond this screen.
      HbiStatistics.Events.saveStatistics(this);
      saveAdsConsentSettings(adsConsentAccepted);
      finish();
    });

    Button moreInfoButton = findViewById(R.id.consent_more_info);
    moreInfoButton.setOnClickListener(view -> {
      toggleMoreInfo();
    });

    Switch adsSwitch = findViewById(R.id.consent_ads_switch);
    // Read before the switch is set up so it starts from the saved choice; the listener is
    // attached after setChecked, so that first call does not trigger it.
    if (HbiStatistics.Events.isGdprConsentAccepted()) {
      adsConsentAccepted = HbiStatistics.Events.isAdsConsentAccepted(this);
    }
    adsSwitch.setChecked(adsConsentAccepted);
    adsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
      adsConsentAccepted = isChecked;
    });
  }

  void setHyperlinks() {
    TextView privacyPolicyTextView = findViewById(R.id.consent_link_policy);
    TextView termsTextView = findViewById(R.id.consent_link_terms);
    TextView eulaTextView = findViewById(R.id.consent_link_eula);
    makeLinkClickable(privacyPolicyTextView,
        getString(R.string.consent_privacy_policy),
        "http://www.games.example/privacy-policy");
    makeLinkClickable(termsTextView,
        getString(R.string.consent_terms_of_use),
        "http://www.games.example/terms-of-use");
    makeLinkClickable(eulaTextView,
        getString(R.string.consent_eula),
        "http://www.games.example/eula");
  }

  /**
   * Switches between the two heights: while expanded, the next call sets the normal height, and
   * while collapsed, the expanded one.
   */
  void toggleMoreInfo() {
    System.out.println("[GDPR] Toggling more info");
    ViewGroup.LayoutParams layoutParams = moreInfoScrollView.getLayoutParams();
    int newHeight = isExpanded ? getResources().getDimensionPixelSize(R.dimen.consent_normal)
        : getResources().getDimensionPixelSize(R.dimen.consent_expanded);
    layoutParams.height = newHeight;
    moreInfoScrollView.setLayoutParams(layoutParams);
    isExpanded = !isExpanded;
  }
}
