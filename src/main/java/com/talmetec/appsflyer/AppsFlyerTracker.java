/*
 * Starts AppsFlyer attribution for an application and sends milestone events for daily play
 * streaks and game counts. initialize registers a conversion listener whose callbacks do nothing,
 * starts tracking, then loads the saved streak record into a static field shared across instances.
 * trackConsecutiveDay compares the stored last-play date with today and yesterday, updates and
 * saves the record, and reports streaks of 3, 5 or 7 days. trackGamesPlayed reads no stored state
 * and reports counts of 3, 5 or 10.
 */
package com.talmetec.appsflyer;

import android.app.Application;
import android.content.Context;

import com.talmetec.core.AnalyticsCore;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.Calendar;
import java.util.Map;

import app.logging.AppLogger;

/**
 * Holds its dev key and Application, and sets the shared static stats in initialize; both
 * static trackers read stats, so that method must run before trackConsecutiveDay.
 */
public class AppsFlyerTracker implements AnalyticsCore {

    private final String devKey;
    private final Application application;
    /**
     * Static, so the most recent initialize call decides which record trackConsecutiveDay sees; it
     * is null before any initialize.
     */
    private static LocalStats stats;

    public AppsFlyerTracker(String devKey, Application application) {
        this.devKey = devKey;
        this.application = application;
    }

    public static void trackConsecutiveDay(Context context) {
        // Once a gap breaks the streak, the flag is saved with the record, so every later call
        // returns here and the count stays at 0.
        if (stats.streakBroken)
            return;

        Calendar calendar = Calendar.getInstance();

        String prevDate = stats.lastPlayDate;
        // Dates are kept as day/month/year, with the month counted from zero
        String currDate = calendar.get(Calendar.DAY_OF_MONTH) + "/" + calendar.get(Calendar.MONTH) + "/" + calendar.get(Calendar.YEAR);

        // Stepping back one day of the year handles rollovers, e.g. day 1 of month 0 becomes day
        // 31 of month 11 of the previous year.
        calendar.add(Calendar.DAY_OF_YEAR, -1);

        String yesterdayDate = calendar.get(Calendar.DAY_OF_MONTH) + "/" + calendar.get(Calendar.MONTH) + "/" + calendar.get(Calendar.YEAR);

        // On the same-day path this value equals the stored one, so returning there without saving
        // loses nothing.
        stats.lastPlayDate = currDate;

        boolean isSame = false;

        // An empty stored date means no session has been recorded yet.
        if (!prevDate.isEmpty()) {
            if (prevDate.equals(currDate))
                isSame = true;

            if (!isSame) {
                // A stored date equal to yesterday extends the streak, e.g. from 2 to 3, which
                // then sends continuous_play_3_days below.
                if (prevDate.equals(yesterdayDate)) {
                    ++stats.consecutiveDays;
                    AppLogger.log("[CONSECUTIVE] Last played yesterday, consecutive days = %s", stats.consecutiveDays);
                } else {
                    // Any other stored date ends the streak.
                    stats.streakBroken = true;
                    stats.consecutiveDays = 0;
                    AppLogger.log("[CONSECUTIVE] Last played at least 2 days ago, consecutive days = %s", stats.consecutiveDays);
                }
            } else {
                AppLogger.log("[CONSECUTIVE] Last played today");
                return;
            }
        } else {
            AppLogger.log("[CONSECUTIVE] First session");

            stats.consecutiveDays = 1;
            stats.save(context);
            return;
        }

        stats.save(context);

        // Only these exact counts send an event, so going from 7 to 8 sends nothing.
        if (stats.consecutiveDays == 3 || stats.consecutiveDays == 5 || stats.consecutiveDays == 7) {
            String event = String.format("continuous_play_%s_days", stats.consecutiveDays);
            AppLogger.log("Logging consecutive days: " + event);
            AppsFlyerLib.getInstance().trackEvent(context, event, null);
        }
    }

    public static void trackGamesPlayed(Context context, int gamesPlayed) {
        // The caller passes the running count; only exact milestone values send an event, so a
        // count of 4 sends nothing.
        if (gamesPlayed == 3 || gamesPlayed == 5 || gamesPlayed == 10) {
            String eventName = "games_played_" + gamesPlayed;
            AppsFlyerLib.getInstance().trackEvent(context, eventName, null);
        }
    }

    @Override
    public void initialize() {
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> map) {

            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {

            }

            @Override
            public void onInstallConversionFailure(String s) {

            }

            @Override
            public void onAttributionFailure(String s) {

            }
        };
        // The same context is used for the AppsFlyer setup and for LocalStats.load, which reads
        // the app's files directory.
        Context applicationContext = application.getApplicationContext();
        AppsFlyerLib.getInstance().init(devKey, conversionListener, applicationContext);
        AppsFlyerLib.getInstance().startTracking(application);
        System.out.println("AppsFlyer initialized");

        // Stats are loaded after the setup calls on AppsFlyerLib, and trackConsecutiveDay relies on this
        // being set.
        stats = LocalStats.load(applicationContext);
    }
}
