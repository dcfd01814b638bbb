/*
 * Launches the app fresh for each test and accepts consent to reach the game, then drives the menu
 * screens through AppHost: open picks a menu item and returns the new screen's preference
 * fragment, choose and pref work its preferences, and back returns to the game. Assertions read
 * the in-process statistics at once, and read the collector's events, which arrive asynchronously,
 * through awaitEvent.
 */
package com.midara.checkers.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPointInterface;
import com.jjoe64.graphview.series.Series;
import com.midara.checkers.AppHost;
import com.midara.checkers.R;
import com.midara.checkers.analytics.HbiStatistics;
import com.midara.checkers.models.Outcome;
import com.midara.checkers.util.PrefUtils;
import com.midara.hbicollector.CollectorServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings, rules and statistics screens, opened from the running game's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {
    /**
     * One collector serves the whole class, so its event list keeps growing across tests; tests
     * note its size before acting.
     */
    private static CollectorServer collector;
    private final Context app = RuntimeEnvironment.getApplication();
    private AppHost host;

    @BeforeClass
    public static void startCollector() throws IOException {
        collector = CollectorServer.start(CollectorServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopCollector() {
        collector.stop();
    }

    @Before
    public void launch() {
        // Reset static state first, or values from the previous test's launch would carry into
        // this one.
        AppHost.newProcess();
        host = AppHost.launch();
        // Accepting consent leaves the game activity on top, and every menu click below goes
        // through it.
        host.click(R.id.consent_accept);
    }

    private PreferenceFragment open(int menuItem) {
        shadowOf(host.top()).clickMenuItem(menuItem);
        host.follow();
        return (PreferenceFragment) host.top().getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @SuppressWarnings("unchecked")
    private <T> T pref(PreferenceFragment screen, int key) {
        // Preference keys are string resources, so the key's text, not its id, finds the
        // preference.
        return (T) screen.findPreference(app.getString(key));
    }

    /**
     * Taps the list preference and then the value in its dialog.
     */
    private void choose(PreferenceFragment screen, int key, String value) {
        ListPreference list = pref(screen, key);
        list.performClick(screen.getPreferenceScreen());
        AlertDialog dialog = (AlertDialog) list.getDialog();
        // The row clicked is the index of value among the list's entry values, so value must be
        // one of them.
        dialog.getListView().performItemClick(null, list.findIndexOfValue(value), 0);
        // The list then dismisses its dialog through a post to the dialog's window, which the
        // host never attaches.
        dialog.dismiss();
        // Following lets the main thread run whatever the change posted before the test checks
        // results.
        host.follow();
    }

    private String summary(PreferenceFragment screen, int key) {
        return ((ListPreference) pref(screen, key)).getSummary().toString();
    }

    private void back() {
        // Following afterwards destroys the finished screen and resumes the one below it.
        host.top().onBackPressed();
        host.follow();
    }

    private Map<String, Object> stats() {
        return HbiStatistics.Events.getStats().getStats();
    }

    private static Map<String, Object> awaitEvent(String name, int from) throws InterruptedException {
        // Starts with the event just after the first from events and moves one further each pass;
        // with from 5 it first waits for six events and checks the sixth, skipping events with
        // other names.
        for (int n = from + 1; ; n++) {
            List<Map<String, Object>> events = collector.awaitEvents(n, 10000);
            // Fewer events than asked for means the 10 s wait ran out without the named event.
            if (events.size() < n) {
                throw new AssertionError("No event " + name);
            }
            if (name.equals(events.get(n - 1).get("name"))) {
                return events.get(n - 1);
            }
        }
    }

    private static int rulesFlag() {
        ImageButton button = ((View) AppHost.find(R.id.toolbar_rules)).findViewById(R.id.label_image_button);
        // The flag is read as the resource id its drawable was created from.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void settingChangeIsRecordedAndRestartsTheGame() throws InterruptedException {
        // Only events after this count belong to this test.
        int seen = collector.events().size();
        choose(open(R.id.action_settings), R.string.pref_key_opponent, "hard");
        // The statistics change at once, while the event is checked only after it reaches the
        // collector.
        assertEquals("hard", stats().get("set_opponent"));
        assertEquals("hard", awaitEvent("settings_changed", seen).get("set_opponent"));

        back();
        TextView title = AppHost.find(R.id.popup_title);
        assertEquals(app.getString(R.string.popup_after_settings_changed_title), title.getText().toString());
        host.click(R.id.popup_ok);
        // Accepting the popup starts a second game after the one started at launch.
        assertEquals(2, HbiStatistics.Events.getStats().getGamesStarted());
        assertNull(AppHost.find(R.id.popup_ok));
    }

    @Test
    public void highlightChangeIsRecordedWithoutRestart() {
        PreferenceFragment settings = open(R.id.action_settings);
        CheckBoxPreference highlight = pref(settings, R.string.pref_key_highlight);
        // Highlighting starts on, so the first click turns it off and the second turns it back on.
        for (boolean checked : new boolean[]{false, true}) {
            highlight.performClick(settings.getPreferenceScreen());
            assertEquals(checked, stats().get("set_highlights"));
        }
        back();
        assertNull(AppHost.find(R.id.popup_ok));
        // With no restart, the launch's game is still the only one started.
        assertEquals(1, HbiStatistics.Events.getStats().getGamesStarted());
    }

    @Test
    public void modifiedRulesShowAsCustomisedWithPersonalFlag() {
        PreferenceFragment rules = open(R.id.action_rules);
        assertEquals("American", summary(rules, R.string.pref_key_ruleset));
        choose(rules, R.string.pref_key_boardsize, "10x10");
        assertEquals("10x10", summary(rules, R.string.pref_key_boardsize));
        // A changed board size keeps the ruleset name and appends the custom marker.
        assertEquals("American" + app.getString(R.string.ruleset_summary_custom_poststring),
                summary(rules, R.string.pref_key_ruleset));
        back();
        assertEquals(R.drawable.icon_personal_01, rulesFlag());
    }

    @Test
    public void newRulesetResetsModifiers() {
        PreferenceFragment rules = open(R.id.action_rules);
        choose(rules, R.string.pref_key_boardsize, "10x10");
        // Picking a ruleset drops the 10x10 change and returns the board to 8x8.
        choose(rules, R.string.pref_key_ruleset, "language_specific");
        assertEquals("Local", summary(rules, R.string.pref_key_ruleset));
        assertEquals("8x8", summary(rules, R.string.pref_key_boardsize));
        choose(rules, R.string.pref_key_ruleset, "international");
        assertEquals("International", summary(rules, R.string.pref_key_ruleset));
        assertEquals(app.getString(R.string.pref_flying_kings_unlimited_desc),
                summary(rules, R.string.pref_key_flying_kings));
        back();
        assertEquals(R.drawable.icon_international, rulesFlag());
    }

    private static String heights(Series<?> series) {
        StringBuilder heights = new StringBuilder(series.getTitle());
        // Takes the points with x from 1 to 4, one per difficulty, and prints each y as an integer
        // after the title.
        for (Iterator<? extends DataPointInterface> it = series.getValues(1, 4); it.hasNext(); ) {
            heights.append(' ').append((int) it.next().getY());
        }
        return heights.toString();
    }

    @Test
    public void statisticsShowOutcomesPerDifficulty() {
        open(R.id.action_stats);
        // Before any outcome is counted, the screen shows its empty message.
        assertEquals(View.VISIBLE, AppHost.find(R.id.tv_empty_stats).getVisibility());
        back();

        PrefUtils prefs = new PrefUtils(app);
        prefs.incrementOutcomeCount(1, Outcome.LOSE);
        prefs.incrementOutcomeCount(3, Outcome.DRAW);
        prefs.incrementOutcomeCount(4, Outcome.WIN);
        // Difficulty 1 gets a loss, 3 a draw and 4 two wins, which gives the three rows checked
        // below.
        prefs.incrementOutcomeCount(4, Outcome.WIN);
        open(R.id.action_stats);
        assertEquals(View.GONE, AppHost.find(R.id.tv_empty_stats).getVisibility());
        List<Series> series = ((GraphView) AppHost.find(R.id.graph)).getSeries();
        assertEquals("Losses 1 0 0 0", heights(series.get(0)));
        assertEquals("Draws 0 0 1 0", heights(series.get(1)));
        assertEquals("Wins 0 0 0 2", heights(series.get(2)));
    }
}
