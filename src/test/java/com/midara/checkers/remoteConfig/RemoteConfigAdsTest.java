/*
 * Drives whole launches of the app and checks how remote-config intervals pace MoPub ads: the
 * splash ad, the interstitial shown on restarting a game, and how often the remote config is
 * fetched. Each test starts from AppHost.newProcess, launches the app, and reads the results from
 * three places: the MoPub log tag, the HBI statistics and the fetch-time file the app keeps in its
 * files dir. loads counts ad requests for one unit. launchAfterFetchAt seeds the fetch file before
 * a launch, so a test can choose whether that launch finds the last fetch old or recent.
 */
package com.midara.checkers.remoteConfig;

import android.app.Application;

import com.google.gson.JsonParser;
import com.midara.checkers.AppHost;
import com.midara.checkers.R;
import com.midara.checkers.activities.MainActivity;
import com.midara.checkers.activities.SplashScreenActivity;
import com.midara.checkers.analytics.HbiStatistics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The remote intervals and the ads they pace.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigAdsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds lastFetchTime in milliseconds, as the comparisons with System.currentTimeMillis below
     * show.
     */
    private final File fetchFile = new File(app.getFilesDir(), "RemoteConfigStats.json");

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    /**
     * Counts every matching line in the MoPub log, not just the latest, so tests compare totals
     * taken before and after a launch.
     */
    private int loads(int adUnit) {
        int loads = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MoPub")) {
            // A request shows as a line starting with "load", the unit's id from resources and a
            // colon.
            if (item.msg.startsWith("load " + app.getString(adUnit) + ":")) {
                loads++;
            }
        }
        return loads;
    }

    /**
     * Seconds since the epoch, as the comparison with currentTimeMillis / 1000 shows; 0 means no
     * splash ad has been shown.
     */
    private static long splashShown() {
        return HbiStatistics.Events.getStats().getSplashAdShownTime();
    }

    @Test
    public void splashAdNeedsConsentAndItsInterval() {
        // With consent only just given, the first launch requests no splash ad and records no
        // showing.
        AppHost.launch().click(R.id.consent_accept);
        assertEquals(0, loads(R.string.mopub_splash_id));
        assertEquals(0, splashShown());

        // The next process already has consent on file, so it requests the splash ad once and
        // still moves on to MainActivity.
        AppHost.newProcess();
        AppHost host = AppHost.launch();
        assertEquals(1, loads(R.string.mopub_splash_id));
        assertTrue(host.top() instanceof MainActivity);
        long shown = splashShown();
        // The shown time is stamped at this launch, so it lies within a minute of now.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - shown) < 60);

        // This launch falls inside the 8-hour splash interval, so the request total stays at one
        // and the shown time is unchanged.
        AppHost.newProcess();
        AppHost.launch();
        assertEquals(1, loads(R.string.mopub_splash_id));
        assertEquals(shown, splashShown());
    }

    /** Left and come back to before its ad is asked for, the splash screen reports one launch, asks once and moves on once. */
    @Test
    public void splashLeftBeforeItsAdLoadsLoadsItOnce() {
        AppHost.launch().click(R.id.consent_accept);
        AppHost.newProcess();
        // The host is built by hand so that the splash activity can be taken through pause, stop,
        // restart and resume before anything else runs.
        AppHost host = new AppHost();
        // Nothing runs on the main thread in between, as when MoPub takes its time to set up.
        host.stack.add(Robolectric.buildActivity(SplashScreenActivity.class).create().start().resume()
                .pause().stop().restart().resume().visible());
        // follow moves the host on to whatever the splash screen started.
        host.follow();
        assertEquals(1, loads(R.string.mopub_splash_id));
        // One launch event for each of the two launches.
        assertEquals(2, ShadowLog.getLogsForTag("Checkers").stream().filter(item -> item.msg.equals("[HBI] Launch")).count());
        // A single MainActivity on the stack shows the splash screen moved on once, even though it
        // resumed twice.
        assertEquals(1, host.stack.size());
        assertTrue(host.top() instanceof MainActivity);
    }

    /**
     * Writes the given lastFetchTime, launches a new process and returns what the app left in the
     * file, so a changed value means that launch fetched.
     */
    private long launchAfterFetchAt(long lastFetchTime) throws IOException {
        Files.write(fetchFile.toPath(), ("{\"lastFetchTime\":" + lastFetchTime + "}").getBytes());
        AppHost.newProcess();
        AppHost.launch();
        return JsonParser.parseString(new String(Files.readAllBytes(fetchFile.toPath())))
                .getAsJsonObject().get("lastFetchTime").getAsLong();
    }

    @Test
    public void defaultIntervalsAndFetchAtMostEvery12Hours() throws IOException {
        // Before any fetch, the defaults apply: 60 seconds between interstitials and 8 hours
        // between splash ads.
        assertEquals(60, RemoteConfig.getInterstitialIntervalSeconds(app));
        assertEquals(8, RemoteConfig.getSplashAdIntervalHours(app));
        long start = System.currentTimeMillis();
        // A fetch time of 0 is far more than 12 hours old, so the launch fetches and stamps a time
        // no earlier than start.
        assertTrue(launchAfterFetchAt(0) >= start);
        long recent = start - 3600 * 1000;
        // One hour ago lies inside the 12-hour window, so the launch leaves the stored time as
        // written.
        assertEquals(recent, launchAfterFetchAt(recent));
    }

    @Test
    public void restartInterstitialAtMostOncePerInterval() {
        AppHost host = AppHost.launch();
        host.click(R.id.consent_accept);
        // Taken after consent, so only requests made by the two restarts add to it.
        int loads = loads(R.string.mopub_interstitial_id);
        // Each restart goes through the menu item, the dialog it opens and that dialog's OK
        // button.
        for (int game = 0; game < 2; game++) {
            shadowOf(host.top()).clickMenuItem(R.id.action_restart);
            host.follow();
            host.click(R.id.popup_newgame_ok);
        }
        // Showing finds no ad ready here, so it loads one again; the second new game is within
        // the interval and shows none.
        assertEquals(loads + 1, loads(R.string.mopub_interstitial_id));
        // Three games: the one the launch starts and one for each restart.
        assertEquals(3, HbiStatistics.Events.getStats().getGamesStarted());
    }
}
