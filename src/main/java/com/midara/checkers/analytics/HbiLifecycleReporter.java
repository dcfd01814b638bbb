package com.midara.checkers.analytics;

import com.midara.checkers.util.AppLifecycleListener;

/**
 * Implementation of AppLifecycleListener which is getting triggered once all the activities
 * have been stopped (all game activities moved to background and then app resumed.
 */
public class HbiLifecycleReporter extends AppLifecycleListener {
    private boolean appBackgrounded;

    @Override
    protected void onAppBackgrounded() {
        appBackgrounded = true;
        HbiStatistics.Events.getSender().focusLost();
    }

    @Override
    protected void onAppResumed() {
        // Ignores a resume with no earlier background, so each appResumed follows one focusLost.
        if (!appBackgrounded) return;
        appBackgrounded = false;
        HbiStatistics.Events.getSender().appResumed();
    }
}
