/*
 * Holds the remote config fields that RemoteConfig reads, with defaults used as the base passed to
 * FirebaseRemote.
 */
package com.midara.checkers.remoteConfig;

import com.firebase.remote.FirebaseRemoteValues;

class RemoteValues extends FirebaseRemoteValues
{
	String testValue;
	int adInterstitialIntervalSeconds;
	int adSplashIntervalHours;

	protected RemoteValues(String configName)
	{
		super(configName);
	}

	protected static RemoteValues getDefault(String configName)
	{
		RemoteValues result = new RemoteValues(configName);
		result.testValue = "No remote data activated yet. Try to restart the application (because fetched data gets activated on next session).";
		// The defaults are a 60 second interstitial interval and an 8 hour splash interval.
		result.adInterstitialIntervalSeconds = 60;
		result.adSplashIntervalHours = 8;
		return result;
	}
}
