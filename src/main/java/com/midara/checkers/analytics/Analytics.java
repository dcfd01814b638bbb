/*
 * Builds the list of analytics trackers from the application, currently one AppsFlyer tracker
 * keyed by a string resource. The constructor only creates the trackers, and initialize starts
 * each one in list order.
 */
package com.midara.checkers.analytics;

import android.app.Application;

import com.talmetec.appsflyer.AppsFlyerTracker;
import com.talmetec.core.AnalyticsCore;
import com.midara.checkers.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Class handling analytics initialization
 */
public class Analytics {
    List<AnalyticsCore> analyticsCores = new ArrayList<>();

    public Analytics(Application app) {
        // AppsFlyer init
        String appsFlyerDevKey = app.getString(R.string.appsflyer_dev_id);
        analyticsCores.add(new AppsFlyerTracker(appsFlyerDevKey, app));
    }

    public void initialize() {
        for (AnalyticsCore analyticsCore : analyticsCores) {
            analyticsCore.initialize();
        }
    }
}
