package com.firebase.remote;

import com.google.android.gms.tasks.g;
import com.google.firebase.remoteconfig.a_2;
import com.google.firebase.remoteconfig.b;

public abstract class FirebaseRemote {

    a_2 config = a_2.a();

    public FirebaseRemote(FirebaseRemoteValues defaultValues) {

        b settings = new b.a_2()
                .a(false)
                .a();

        config.a(settings);
        config.b();
        config.a(defaultValues.toDefaultValues());
        a.a.a_2.a("Firebase instantiated (debug mode = %s)", false);
    }

    /**
     * Stays null until set; a completed fetch with no listener set is only logged.
     */
    private FetchCompletedListener fetchCompletedListener;

    public interface FetchCompletedListener {
        void OnSuccess();
        void OnFailure();
    }

    private void onFetchCompleted(g<Void> task) {
        String result;
        if (task.b()) {
            // Runs only on success, and before OnSuccess is called.
            config.b();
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
        a.a.a_2.a(result);
    }

    public final void fetch() {

        config.c().a((task) -> onFetchCompleted(task));
    }

    protected String getString(String key) {

        return config.a(key);
    }

    protected void setFetchCompletedListener(FetchCompletedListener listener) {
        // Null is ignored, so passing null never clears a listener already set; the earlier one
        // keeps getting results.
        if (listener == null) return;
        fetchCompletedListener = listener;
    }
}
