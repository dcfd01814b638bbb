/*
 * Sets up app-wide services once per process start: it registers a lifecycle observer on the
 * process lifecycle, creates and initializes analytics, then initializes remote configuration with
 * the application context.
 */
package com.midara.checkers;

import android.arch.lifecycle.ProcessLifecycleOwner;
import android.support.multidex.MultiDexApplication;

import com.midara.checkers.analytics.Analytics;
import com.midara.checkers.analytics.HbiLifecycleReporter;
import com.midara.checkers.remoteConfig.RemoteConfig;
import com.midara.checkers.util.AppLifecycleListener;

public class CheckersApplication extends MultiDexApplication {

  private Analytics analytics;
  private AppLifecycleListener lifecycleObserver;

  @Override
  public void onCreate() {
    super.onCreate();

    lifecycleObserver = new HbiLifecycleReporter();
    // ProcessLifecycleOwner sends events for the app as a whole, not for single activities.
    ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleObserver);

    analytics = new Analytics(this);
    analytics.initialize();

    RemoteConfig.init(getApplicationContext());
  }

}
