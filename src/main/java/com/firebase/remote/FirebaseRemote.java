/*
 * Wraps Firebase Remote Config. The constructor applies settings, activates any earlier fetched
 * values and registers defaults taken from a FirebaseRemoteValues object. fetch() starts an
 * asynchronous fetch, and its completion activates the new values and notifies an optional
 * listener. Subclasses read values as strings by key.
 */
package com.firebase.remote;

import app.logging.AppLogger;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public abstract class FirebaseRemote {

    FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();

    public FirebaseRemote(FirebaseRemoteValues defaultValues) {

        FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();

        config.setConfigSettings(settings);
        // Makes values from an earlier fetch available before any new fetch completes.
        config.activateFetched();
        config.setDefaults(defaultValues.toDefaultValues());
        AppLogger.debug("Firebase instantiated (debug mode = %s)", false);
    }

    private FetchCompletedListener fetchCompletedListener;

    public interface FetchCompletedListener {
        void OnSuccess();
        void OnFailure();
    }

    private void onFetchCompleted(Task<Void> task) {
        String result;
        if (task.isSuccessful()) {
            // Fetched values only take effect once activated; without this, getString keeps
            // returning the older values.
            config.activateFetched();
            if (fetchCompletedListener != null) {
                fetchCompletedListener.OnSuccess();
            }
            result = "Fetch successfull";
        } else {
            if (fetchCompletedListener != null) {
                fetchCompletedListener.OnFailure();
            }
            result = "Fetch failed";
        }
        AppLogger.debug(result);
    }

    public final void fetch() {

        // Returns at once; onFetchCompleted runs later, when the task finishes.
        config.fetch().addOnCompleteListener((task) -> onFetchCompleted(task));
    }

    protected String getString(String key) {

        return config.getString(key);
    }

    protected void setFetchCompletedListener(FetchCompletedListener listener) {
        // A null listener is ignored, so a listener already set cannot be cleared this way.
        if (listener == null) return;
        fetchCompletedListener = listener;
    }
}
