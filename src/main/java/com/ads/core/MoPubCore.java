package com.ads.core;

import android.app.Activity;
import android.preference.PreferenceManager;

import app.logging.AppLogger;
import com.midara.checkers.R;
import com.midara.checkers.util.AdsUtils;
import com.mopub.common.MoPub;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

/**
 * The app's ad wrapper over MoPub: sets up the SDK with the user's ads consent, loads the splash
 * interstitial for SplashScreenActivity and keeps the restart interstitial for MainActivity.
 */
public class MoPubCore implements MoPubInterstitial.InterstitialAdListener {
    private static MoPubCore instance;
    private static boolean sdkInitialized;

    private MoPubInterstitial interstitial;
    private MoPubInterstitial restartInterstitial;
    private VideoStatus videoStatus = VideoStatus.NONE;

    /**
     * Sets up the SDK and makes the process-wide instance. onReady runs on the main thread once the
     * SDK is ready, after this returns.
     */
    public static MoPubCore create(Activity activity, boolean adsConsent, Runnable onReady) {
        instance = new MoPubCore();
        sdkInitialized = true;
        MoPub.initializeSdk(activity, AdsUtils.getKey(activity, AdsUtils.KeyType.AppId), adsConsent, onReady);
        return instance;
    }

    public static void initialize(Activity activity, boolean adsConsent) {
        sdkInitialized = true;
        MoPub.initializeSdk(activity, AdsUtils.getKey(activity, AdsUtils.KeyType.AppId), adsConsent, null);
    }

    /**
     * Also gives an instance when the app started without the splash screen.
     */
    public static MoPubCore getInstance() {
        if (instance == null) {
            instance = new MoPubCore();
        }
        return instance;
    }

    public void loadInterstitial(Activity activity, MoPubInterstitial.InterstitialAdListener listener) {
        interstitial = new MoPubInterstitial(activity, AdsUtils.getKey(activity, AdsUtils.KeyType.Splash));
        interstitial.setInterstitialAdListener(listener);
        interstitial.load();
    }

    public MoPubInterstitial getInterstitial() {
        return interstitial;
    }

    /**
     * Sets up the SDK with the saved ads consent when the splash screen did not.
     */
    public void init(Activity activity) {
        if (!sdkInitialized) {
            initialize(activity, PreferenceManager.getDefaultSharedPreferences(activity)
                    .getBoolean(activity.getString(R.string.pref_ads_consent), false));
        }
    }

    /**
     * Starts loading the interstitial shown before a new game.
     */
    public void onCreate(Activity activity) {
        if (restartInterstitial != null) {
            restartInterstitial.destroy();
        }
        restartInterstitial = new MoPubInterstitial(activity, AdsUtils.getKey(activity, AdsUtils.KeyType.Interstitial));
        restartInterstitial.setInterstitialAdListener(this);
        restartInterstitial.load();
    }

    public void showInterstitial() {
        if (restartInterstitial == null) {
            return;
        }
        if (!restartInterstitial.isReady() || !restartInterstitial.show()) {
            AppLogger.debug("[MoPub] Interstitial not ready, loading again");
            restartInterstitial.load();
        }
    }

    public VideoStatus getVideoStatus() {
        return videoStatus;
    }

    public void destroy() {
        if (restartInterstitial != null) {
            restartInterstitial.destroy();
            restartInterstitial = null;
        }
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        AppLogger.debug("[MoPub] Interstitial loaded");
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        AppLogger.debug("[MoPub] Interstitial failed with following error code: %s", errorCode);
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
        videoStatus = VideoStatus.STARTED;
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        videoStatus = VideoStatus.FINISHED;
        interstitial.load();
    }

    public enum VideoStatus {
        NONE,
        STARTED,
        FINISHED;

        public boolean isFinished() {
            return this == FINISHED;
        }
    }
}
