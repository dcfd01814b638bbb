/*
 * Launches the app fresh for each test, accepts consent and keeps the game activity as main, then
 * exercises its options menu, the rate fallback and the back dialog. Items that leave the app are
 * checked through the intent Android was asked to start, and items inside the app through the
 * screen AppHost ends on. Button reports are checked through the events that reach the collector.
 */
package com.midara.checkers.activities;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.app.AlertDialog;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    private static CollectorServer collector;
    private AppHost host;
    private Activity main;

    @BeforeClass
    public static void startCollector() throws Exception {
        // The collector is shared by the class, so button events from earlier tests stay in its
        // list.
        collector = CollectorServer.start(CollectorServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopCollector() {
        collector.stop();
    }

    @Before
    public void setUp() {
        AppHost.newProcess();
        host = AppHost.launch();
        host.click(R.id.consent_accept);
        main = host.top();
    }

    /** Chooses a menu item that leaves the app and returns what it asked Android to open. */
    private Intent choose(int item) {
        shadowOf(main).clickMenuItem(item);
        // Taking the next started intent removes it from the queue, so each call sees only its own
        // item's intent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Chooses a menu item that opens a screen of the app, leaves that screen and returns its class. */
    private Class<?> open(int item) {
        shadowOf(main).clickMenuItem(item);
        host.follow();
        Activity screen = host.top();
        // Finishing the screen and following puts main back on top for the next item.
        screen.finish();
        host.follow();
        return screen.getClass();
    }

    /** The hud/menu actions of this install's button_clicked events, waiting up to 10 s for count of them. */
    private List<String> clicks(int count) throws InterruptedException {
        // The id HAController saved for this install, so events from other launches are ignored.
        String user = main.getSharedPreferences("ha_analytics", 0).getString("ha_user_id", null);
        List<String> actions = new ArrayList<>();
        for (long end = System.currentTimeMillis() + 10000; actions.size() < count && System.currentTimeMillis() < end; ) {
            actions.clear();
            // Each pass rebuilds the list from every event the collector holds, waiting up to 100
            // ms for one more, until count matching events are found or 10 s pass.
            for (Map<String, Object> event : collector.awaitEvents(collector.events().size() + 1, 100)) {
                if (user.equals(event.get("user_id")) && "button_clicked".equals(event.get("name"))) {
                    // A missing key prints as null, as in null/rate_us.
                    actions.add(event.get("hud_action") + "/" + event.get("menu_action"));
                }
            }
        }
        return actions;
    }

    /** Each menu item opens what it names and reports its button. */
    @Test
    public void menuItems() throws Exception {
        Intent rate = choose(R.id.action_rate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.midara.checkers", rate.getDataString());
        assertEquals(main.getString(R.string.uri_faq), choose(R.id.action_faq).getDataString());
        assertEquals(main.getString(R.string.uri_facebook_page), choose(R.id.action_facebook).getDataString());
        Intent invite = choose(R.id.action_invite);
        assertEquals(Intent.ACTION_CHOOSER, invite.getAction());
        Intent send = invite.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The invitation text carries the store link inside the SEND intent wrapped by the
        // chooser.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.midara.checkers"));
        assertEquals(ConsentActivity.class, open(R.id.action_gdpr));
        assertEquals(RulesActivity.class, open(R.id.action_rules));
        assertEquals(StatsActivity.class, open(R.id.action_stats));
        assertEquals(SettingsActivity.class, open(R.id.action_settings));
        shadowOf(main).clickMenuItem(R.id.action_restart);
        host.follow();
        // Restart only asks first; the popup's button shows that it is waiting for an answer.
        assertNotNull(AppHost.find(R.id.popup_newgame_ok));
        // Nine events arrive in the order the items were chosen; settings reports as a hud menu
        // action and restart as new_game.
        assertEquals(Arrays.asList("null/rate_us", "null/faq", "null/facebook", "null/invite_friends", "null/gdpr",
                "null/rules", "null/statistics", "menu/null", "new_game/null"), clicks(9));
    }

    /** Without a store app, rating opens the store's web page in a browser. */
    @Test
    public void rateFallsBackToWebPage() {
        Application app = RuntimeEnvironment.getApplication();
        // With checking on, starting an intent that no activity handles fails, so the market link
        // cannot open.
        shadowOf(app).checkActivities(true);
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        ComponentName browser = new ComponentName("example.browser", "example.browser.Browser");
        packages.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        // The fake browser takes only https views, the only way the rating can still open.
        packages.addIntentFilterForActivity(browser, filter);

        Intent rate = choose(R.id.action_rate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertTrue(rate.getDataString(), rate.getDataString().matches("https://.*details\\?id=com\\.midara\\.checkers"));
    }

    /** Back asks before leaving; no stays, yes ends the session. */
    @Test
    public void backAsksBeforeLeaving() {
        main.onBackPressed();
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(question.isShowing());
        // Negative means stay: the dialog closes and main keeps running.
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.follow();
        assertFalse(question.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.follow();
        // Positive finishes main, and following destroys it and leaves no activity.
        assertTrue(main.isDestroyed());
        assertTrue(host.stack.isEmpty());
    }
}
