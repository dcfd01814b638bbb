/*
 * Decides at launch whether to show a full-screen MoPub interstitial and then hands off to
 * MainActivity. onResume builds the analytics singleton and counts a session. On first entry it
 * creates MoPubCore with tryLoadAd as its callback and an Invoker holding onInterstitialNotLoaded.
 * tryLoadAd skips the ad without GDPR consent or inside the remote-configured interval, and
 * otherwise requests it; the listener callbacks then show the ad or fall back. The adShown flag is
 * shared by every path, so MainActivity starts either directly on a skip or failure, or from the
 * next onResume after the ad has been shown.
 */
package com.midara.checkers.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import app.logging.AppLogger;
import com.ads.core.MoPubCore;
import com.midara.checkers.R;
import com.midara.checkers.analytics.HbiStatistics;
import com.midara.checkers.remoteConfig.RemoteConfig;
import com.midara.checkers.util.Invoker;
import com.midara.checkers.util.SessionUtils;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

/**
 * Initial activity that runs on app start and loads MoPub ad
 */
public class SplashScreenActivity extends AppCompatActivity implements
        MoPubInterstitial.InterstitialAdListener {
    private MoPubCore moPubCore;
    private Invoker invoker;
    /**
     * Minimum seconds between splash ads, set on every resume as remote-config hours times 3600;
     * for example, 2 hours gives 7200.
     */
    private long adInterval;
    /**
     * Set once the ad has been shown or given up on; each callback checks it, so a late load or
     * failure after the hand-off does nothing.
     */
    private boolean adShown;

    /**
     * finish() removes the splash from the back stack, so Back from MainActivity does not return
     * here.
     */
    private void loadNextActivity() {
        Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(mainIntent);
        finish();
    }

    /**
     * Shared fallback for every no-ad path; setting adShown before moving on makes any repeat
     * call, such as a failure callback after a skip, return early.
     */
    private void onInterstitialNotLoaded() {
        if (adShown) {
            return;
        }
        adShown = true;
        loadNextActivity();
    }

    /**
     * Runs as the callback handed to MoPubCore.create; it sends the two launch events, then picks
     * one of three cases, with times in seconds since the epoch.
     */
    private void tryLoadAd() {
        if (adShown) {
            return;
        }
        HbiStatistics.Events.getSender().launch();
        HbiStatistics.Events.getSender().launchOpened();
        AppLogger.debug("[MoPub] Trying to load ad");
        long now = System.currentTimeMillis() / 1000;
        long adLastShown = HbiStatistics.Events.getStats().getSplashAdShownTime();
        if (!HbiStatistics.Events.isGdprConsentAccepted()) {
            AppLogger.debug("[MoPub] Splash screen ad not loaded: GDPR not yet accepted");
            invoker.abort();
            onInterstitialNotLoaded();
        } else if (now - adInterval < adLastShown) {
            AppLogger.debug("[MoPub] Splash screen ad not loaded: time interval not reached (%ds since last show, expected %ds)", now - adLastShown, adInterval);
            invoker.abort();
            onInterstitialNotLoaded();
        } else {
            AppLogger.debug("[MoPub] Splash screen ad is loading");
            moPubCore.loadInterstitial(this, this);
            // splashAdShown is called as soon as the load is requested, before any show callback
            // arrives.
            HbiStatistics.Events.getStats().splashAdShown();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Destroying the interstitial and aborting the Invoker ends the ad work this activity
        // started.
        if (moPubCore.getInterstitial() != null) {
            moPubCore.getInterstitial().destroy();
        }

        if (invoker != null) {
            invoker.abort();
        }
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {

    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {

    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        AppLogger.debug("[MoPub] Splash screen ad failed with following error code: %s", errorCode);
        // The Invoker is aborted on every path that settles the ad; here it happens before falling
        // back to MainActivity.
        invoker.abort();
        onInterstitialNotLoaded();
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        if (adShown) {
            return;
        }
        AppLogger.debug("[MoPub] Splash screen ad loaded, trying to show");
        // adShown stays false until onInterstitialShown, so if show() throws, the fallback below
        // still proceeds to MainActivity.
        invoker.abort();
        HbiStatistics.Events.getSender().splashVideoStarted();
        try {
            moPubCore.getInterstitial().show();
        } catch (Exception e) {
            AppLogger.info("[MoPub] Splash ad crashed");
            onInterstitialNotLoaded();
        }
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
        // Only sets the flag; the hand-off happens in the else branch of the next onResume.
        adShown = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputed on every resume, so a remote-config change applies on the next visit; 3600L
        // keeps the product in long, so 24 h gives 86400 s.
        adInterval = RemoteConfig.getSplashAdIntervalHours(this) * 3600L;

        // Only the first construction installs HbiStatistics.Events; later ones leave it as it is,
        // so this can run on every resume.
        new HbiStatistics(this);
        if (!SessionUtils.isSingleGameSession()) {
            SessionUtils.sessionStarted();
            HbiStatistics.Events.getStats().sessionStarted();
        }
        AppLogger.info("Sessions started: %s", HbiStatistics.Events.getStats().getSessionsStartedCount());

        // On the first visit this sets up MoPub and the fallback; a return before the ad settles
        // leaves them running. A resume with adShown set means the ad has been shown, so go on.
        if (!adShown) {
            if (moPubCore != null) {
                return;
            }
            moPubCore = MoPubCore.create(this, HbiStatistics.Events.isAdsConsentAccepted(this), this::tryLoadAd);
            AppLogger.debug("[MoPub] MoPub initialized");

            // The Invoker gets the same fallback and 10000; tryLoadAd, the failure and load
            // callbacks, and onDestroy all abort it.
            invoker = new Invoker(this::onInterstitialNotLoaded, 10000);
            invoker.invoke();
        } else {
            // Reached when the activity resumes after onInterstitialShown; the finished event is
            // sent before moving on.
            HbiStatistics.Events.getSender().splashVideoFinished();
            loadNextActivity();
            MoPubCore.initialize(this, HbiStatistics.Events.isAdsConsentAccepted(this));
            AppLogger.debug("[MoPub] MoPub initialized");
        }
    }

}
