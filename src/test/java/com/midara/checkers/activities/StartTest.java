/*
 * Checks what happens when the app starts: the order of screens on first and later launches,
 * starting over when data files are empty, leaving before any game, the consent screen's
 * behaviour, and the ruleset picked from the locale. Every test begins with AppHost.newProcess().
 * A second call partway through stands for a later launch that reads the preferences and files the
 * earlier one left. Helpers list the host's activity stack, read default shared preferences and
 * feed raw touch events to views.
 */
package com.midara.checkers.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import com.midara.checkers.AppHost;
import com.midara.checkers.R;
import com.midara.checkers.analytics.Analytics;
import com.midara.checkers.models.rules.Ruleset;
import com.midara.checkers.util.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() {
        AppHost.newProcess();
    }

    private static List<Class<?>> screens(AppHost host) {
        List<Class<?>> classes = new ArrayList<>();
        // Index 0 is the bottom of the stack, so the last class is the screen on top.
        host.stack.forEach(controller -> classes.add(controller.get().getClass()));
        return classes;
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static boolean adsConsent() {
        // Defaults to false, so a preference that was never written counts as refused.
        return prefs().getBoolean(RuntimeEnvironment.getApplication().getString(R.string.pref_ads_consent), false);
    }

    /** A finger drawn from low on the screen to high on it, over a few moves. */
    private static void swipeUp(View screen) {
        long time = SystemClock.uptimeMillis();
        float x = screen.getWidth() / 2f;
        // The finger starts at 90% of the height and makes eight moves of 10% each, 20 ms apart,
        // ending at 10%: 80% of the screen in 160 ms.
        float y = screen.getHeight() * 0.9f;
        screen.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 0; i < 8; i++) {
            y -= screen.getHeight() * 0.1f;
            time += 20;
            screen.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The finger lifts at the last position and time, so the gesture ends with no extra
        // motion.
        screen.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void assertOnScreen(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // at[1] is the view's top in window coordinates; the check fails when the view starts
        // above 0 or ends below the root view's height.
        int bottom = view.getRootView().getHeight();
        assertTrue("top " + at[1] + ", bottom " + (at[1] + view.getHeight()) + " of " + bottom,
                at[1] >= 0 && at[1] + view.getHeight() <= bottom);
    }

    /** Splash, main screen under the consent screen once; a later launch goes straight to the game. */
    @Test
    public void consentOnlyOnFirstLaunch() {
        AppHost host = AppHost.launch();
        // On a first launch the consent screen sits on top of the main screen.
        assertEquals(Arrays.asList(MainActivity.class, ConsentActivity.class), screens(host));
        host.click(R.id.consent_accept);
        assertEquals(Arrays.asList(MainActivity.class), screens(host));
        assertEquals("Your turn", ((TextView) AppHost.find(R.id.board_message)).getText().toString());
        assertTrue(adsConsent());

        // The new process keeps the saved preferences, so consent is not asked again.
        AppHost.newProcess();
        host = AppHost.launch();
        assertEquals(Arrays.asList(MainActivity.class), screens(host));
    }

    /** Empty files left by interrupted saves: the app starts afresh, asking for consent again. */
    @Test
    public void emptyStatsFilesStartAfresh() throws IOException {
        AppHost.launch().click(R.id.consent_accept);
        AppHost.newProcess();
        // Zero-length files are created under the three names, then Analytics is initialized so
        // that it reads them as it would at start.
        for (String name : new String[]{"statsFile.json", "AppsFlyerLocalData.json", "RemoteConfigStats.json"}) {
            new FileOutputStream(new File(RuntimeEnvironment.getApplication().getFilesDir(), name)).close();
        }
        new Analytics(RuntimeEnvironment.getApplication()).initialize();
        AppHost host = AppHost.launch();
        assertEquals(Arrays.asList(MainActivity.class, ConsentActivity.class), screens(host));
        host.click(R.id.consent_accept);
        assertEquals("Your turn", ((TextView) AppHost.find(R.id.board_message)).getText().toString());
    }

    /** Before any game, leaving from the main screen under the consent screen ends the app. */
    @Test
    public void leavingBeforeAnyGame() {
        AppHost host = AppHost.launch();
        // The main screen is at index 0, under the consent screen.
        Activity main = host.stack.get(0).get();
        main.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.follow();
        assertTrue(main.isDestroyed());
    }

    /** More info toggles the panel, back is ignored, the ads switch is saved and restored when reopened from the menu. */
    @Test
    public void consentScreen() {
        AppHost host = AppHost.launch();
        Activity consent = host.top();
        Resources res = consent.getResources();
        View info = AppHost.find(R.id.consent_more_info_scroll_view);
        // The panel's layout height switches between the two dimension resources on each click of
        // More info.
        assertEquals(res.getDimensionPixelSize(R.dimen.consent_normal), info.getLayoutParams().height);
        host.click(R.id.consent_more_info);
        assertEquals(res.getDimensionPixelSize(R.dimen.consent_expanded), info.getLayoutParams().height);
        host.click(R.id.consent_more_info);
        assertEquals(res.getDimensionPixelSize(R.dimen.consent_normal), info.getLayoutParams().height);

        consent.onBackPressed();
        host.follow();
        // Back on the consent screen does nothing: the activity is not finishing and stays on top.
        assertFalse(consent.isFinishing());
        assertSame(consent, host.top());

        // Expanded on the default 320x470dp screen, the switch and Accept are reached by swiping up.
        host.click(R.id.consent_more_info);
        // The swipe goes to the decor view, so whatever scrolls in the window receives it.
        swipeUp(consent.getWindow().getDecorView());
        host.follow();
        assertOnScreen(AppHost.find(R.id.consent_ads_switch));
        assertOnScreen(AppHost.find(R.id.consent_accept));

        // The ads switch is on by default; one click turns it off, so Accept saves false.
        assertTrue(AppHost.<Switch>find(R.id.consent_ads_switch).isChecked());
        host.click(R.id.consent_ads_switch);
        host.click(R.id.consent_accept);
        assertFalse(adsConsent());
        assertTrue(host.top() instanceof MainActivity);

        shadowOf(host.top()).clickMenuItem(R.id.action_gdpr);
        host.follow();
        assertTrue(host.top() instanceof ConsentActivity);
        // Opened from the menu, the accept button reads OK, and the switch shows the value saved
        // before.
        assertEquals(res.getString(R.string.ok), AppHost.<Button>find(R.id.consent_accept).getText().toString());
        assertFalse(AppHost.<Switch>find(R.id.consent_ads_switch).isChecked());
        host.click(R.id.consent_ads_switch);
        host.click(R.id.consent_accept);
        assertTrue(adsConsent());
        assertTrue(host.top() instanceof MainActivity);
    }

    /** The first game of a fresh install takes the locale's ruleset; later sessions keep it. */
    @Test
    public void freshInstallRulesetFromLocale() {
        // The default locale is JVM-wide, so it is put back in finally even if an assertion fails.
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("pt", "BR"));
            AppHost host = AppHost.launch();
            host.click(R.id.consent_accept);
            // A Brazilian Portuguese locale on a fresh install saves the "brazilian" ruleset.
            assertEquals("brazilian", prefs().getString("pref_ruleset", null));

            // A German locale in a later process does not change the saved ruleset, and the new
            // game still uses Brazilian rules.
            Locale.setDefault(Locale.GERMANY);
            AppHost.newProcess();
            host = AppHost.launch();
            shadowOf(host.top()).clickMenuItem(R.id.action_restart);
            host.follow();
            host.click(R.id.popup_newgame_ok);
            assertEquals(Ruleset.BRAZILIAN_CHECKERS, new PrefUtils(host.top()).getBaseRuleset());
        } finally {
            Locale.setDefault(saved);
        }
    }
}
