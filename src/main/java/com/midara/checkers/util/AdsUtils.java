/*
 * Looks up ad unit ids from string resources and decides whether an interstitial may be shown,
 * using the interval from RemoteConfig and the time of the last recorded showing.
 */
package com.midara.checkers.util;

import app.logging.AppLogger;

import android.content.Context;

import com.midara.checkers.R;
import com.midara.checkers.remoteConfig.RemoteConfig;

public class AdsUtils
{
	/**
	 * Static, so every AdsUtils instance shares it; it is 0 at start, so the first check passes.
	 */
	private static long lastInterstitialShownTime;
	private Context context;

	public AdsUtils(Context context)
	{
		this.context = context;
	}

	public static String getKey(Context context, KeyType keyType)
	{
		switch (keyType)
		{
			case AppId:
				return context.getString(R.string.mopub_android_app_id);
			case Banner:
				return context.getString(R.string.mopub_banner_id);
			case Interstitial:
				return context.getString(R.string.mopub_interstitial_id);
			case Splash:
				return context.getString(R.string.mopub_splash_id);
			default:
				return "";
		}
	}

	public boolean canShowInterstitial()
	{
		long interstitialInterval = RemoteConfig.getInterstitialIntervalSeconds(context) * 1000;
		AppLogger.info("Interstitial interval: %s", interstitialInterval);
		// With an interval of 60 seconds (60,000 ms) and a showing at T, this is true only once
		// now is later than T + 60,000.
		return lastInterstitialShownTime + interstitialInterval < System.currentTimeMillis();
	}

	public void interstitialShown()
	{
		lastInterstitialShownTime = System.currentTimeMillis();
	}

	public enum KeyType
	{
		AppId,
		Banner,
		Interstitial,
		Splash
	}
}
