/*
 * Holds one process-wide remote configuration built on FirebaseRemote. It is seeded with default
 * values and parsed from JSON into a RemoteValues object when created. init creates the single
 * instance, and the static getters read its values, calling init themselves if it is missing.
 * Creation loads the last successful fetch time from RemoteConfigStats, and a new fetch starts
 * only when that time is at least 12 hours old. A successful fetch stores the current time again.
 */
package com.midara.checkers.remoteConfig;

import app.logging.AppLogger;

import android.content.Context;

import com.firebase.remote.FirebaseRemote;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Calendar;

public class RemoteConfig extends FirebaseRemote
{
	private static final String CheckersConfigName = "CheckersConfig";

	private static RemoteConfig instance;
	private RemoteValues values;
	private RemoteConfigStats stats;

	private RemoteConfig(final Context context)
	{
		super(RemoteValues.getDefault(CheckersConfigName));

		this.stats = RemoteConfigStats.load(context);

		final Gson gson = new GsonBuilder().create();
		// Gson maps the JSON string stored under the config name onto the RemoteValues fields
		// whose names match.
		this.values = gson.fromJson(getString(CheckersConfigName), RemoteValues.class);

		setFetchCompletedListener(new FetchCompletedListener()
		{
			@Override
			public void OnFailure()
			{
			}

			@Override
			public void OnSuccess()
			{
				stats.lastFetchTime = System.currentTimeMillis();
				stats.save(context);
			}
		});
		// Must run after stats is loaded, because tryFetch reads stats.lastFetchTime.
		this.tryFetch(context);
	}

	public static long getInterstitialIntervalSeconds(Context context)
	{
		try
		{
			return instance.values.adInterstitialIntervalSeconds;
		}
		catch (NullPointerException e)
		{
			// A null instance means init was never called, so it is created and the call retried
			// once; null values on an existing instance gives 0.
			if (instance == null)
			{
				AppLogger.warn("Remote config was not initialized! Make sure to initialize it before sending requests");
				RemoteConfig.init(context);
				return getInterstitialIntervalSeconds(context);
			}
			else
				return 0;
		}
	}

	public static long getSplashAdIntervalHours(Context context)
	{
		try
		{
			return instance.values.adSplashIntervalHours;
		}
		catch (NullPointerException e)
		{
			if (instance == null)
			{
				AppLogger.warn("Remote config was not initialized! Make sure to initialize it before sending requests");
				RemoteConfig.init(context);
				return getSplashAdIntervalHours(context);
			}
			else
				return 0;
		}
	}

	public static String getTestValue(Context context)
	{
		return instance.values.testValue;
	}

	public static void init(Context context)
	{
		if (instance == null)
			instance = new RemoteConfig(context);

	}

	public Calendar getLastFetchTime()
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(stats.lastFetchTime);
		return c;
	}

	private void tryFetch(final Context context)
	{
		final String action;

		AppLogger.debug("Last fetch time: %s", getLastFetchTime().getTime());
		// 12 * 3600 * 1000 is 43,200,000 ms, so with a last fetch at time T a new fetch runs only
		// once now passes T + 43,200,000.
		if (stats.lastFetchTime + 12 * 3600 * 1000 > System.currentTimeMillis())
			action = "Fetch interval not reached";
		else
		{
			fetch();
			action = "Fetching";
		}
		AppLogger.info(action);
	}
}
