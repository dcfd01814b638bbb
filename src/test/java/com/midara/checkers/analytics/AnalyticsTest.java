/*
 * Runs the app against a local collector server and checks the events it receives. The server is
 * started once for the class on its default port and stopped after every test has run, so events
 * pile up across tests and processes. The seen field holds how many events have been consumed so
 * far; each test sets it from the current total, and awaitEvent moves forward one event at a time,
 * keeping only events with the wanted name from the current install's user id.
 */
package com.midara.checkers.analytics;

import android.os.Looper;

import com.midara.checkers.AppHost;
import com.midara.checkers.R;
import com.midara.hbicollector.CollectorServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's events as the collector receives them.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private static CollectorServer collector;
    private int seen;

    @BeforeClass
    public static void startCollector() throws IOException {
        collector = CollectorServer.start(CollectorServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopCollector() {
        collector.stop();
    }

    @Before
    public void newProcess() {
        AppHost.newProcess();
        // Events sent by earlier tests are skipped by starting the count at the current total.
        seen = collector.events().size();
    }

    /**
     * The next event of this name from this install, after those already taken.
     */
    private Map<String, Object> awaitEvent(String name) throws InterruptedException {
        // The install's id is read from the analytics preferences, so events from other processes'
        // installs do not match.
        String user = RuntimeEnvironment.getApplication().getSharedPreferences("ha_analytics", 0).getString("ha_user_id", null);
        while (true) {
            // Asks for at least one more event than consumed; fewer returned means the wait timed
            // out. Events that don't match are consumed and skipped for good.
            List<Map<String, Object>> events = collector.awaitEvents(++seen, 10000);
            if (events.size() < seen) {
                throw new AssertionError("No event " + name);
            }
            if (name.equals(events.get(seen - 1).get("name")) && events.get(seen - 1).get("user_id").equals(user)) {
                return events.get(seen - 1);
            }
        }
    }

    @Test
    public void eventsCarryStatsAndDeviceButNoSensitiveEntriesWithoutConsentAtStart() throws Exception {
        AppHost host = AppHost.launch();
        Map<String, Object> launch = awaitEvent("launch");
        assertEquals("checkers", launch.get("project"));
        assertEquals("checkers_android", launch.get("sku"));
        // Counts come back as doubles in the parsed event, so they are compared as 1.0 and 0.0.
        assertEquals(36, launch.get("user_id").toString().length());
        assertTrue(launch.containsKey("os_version") && launch.containsKey("model"));
        assertEquals(1.0, launch.get("sessions"));
        assertEquals(0.0, launch.get("games_started"));
        assertEquals("gdpr", awaitEvent("gdpr_displayed").get("st2"));

        host.click(R.id.consent_accept);
        awaitEvent("gdpr_accepted");
        Map<String, Object> started = awaitEvent("game_started");
        assertEquals(1.0, started.get("games_started"));
        assertEquals(launch.get("user_id"), started.get("user_id"));
        // Consent was not given when these events were built, so neither carries the device
        // identifiers.
        for (Map<String, Object> event : new Map[]{launch, started}) {
            assertFalse(event.containsKey("gaid") || event.containsKey("android_id"));
        }
    }

    @Test
    public void statsLastAcrossLaunchesAndConsentAtStartAllowsSensitiveEntries() throws Exception {
        AppHost.launch().click(R.id.consent_accept);
        awaitEvent("game_started");
        AppHost.newProcess();
        AppHost.launch();
        Map<String, Object> launch = awaitEvent("launch");
        assertEquals(2.0, launch.get("sessions"));
        assertEquals(1.0, launch.get("games_started"));
        // Consent given in the earlier process lets the launch event carry gaid and android_id.
        assertTrue(launch.containsKey("gaid") && launch.containsKey("android_id"));
        assertEquals(2.0, awaitEvent("game_started").get("games_started"));
    }

    @Test
    public void backgroundAndBackSendsFocusLostAndResume() throws Exception {
        AppHost host = AppHost.launch();
        host.click(R.id.consent_accept);
        awaitEvent("game_started");
        // Pausing and stopping the top activity puts the app in the background; advancing the main
        // looper by 701 ms runs work that was posted with a delay.
        host.topController().pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(701));
        assertEquals("gameplay", awaitEvent("focus_lost").get("st1"));
        host.topController().restart().resume();
        host.follow();
        // Coming back is reported as a resume with st1 "launch".
        assertEquals("launch", awaitEvent("resume").get("st1"));
    }
}
