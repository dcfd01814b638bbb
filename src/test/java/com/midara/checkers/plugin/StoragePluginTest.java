/*
 * Checks that the storage plug-in, handed the application context, reads back as JSON the stats
 * file and the default preferences the app wrote during one fresh launch in which the consent
 * screen is accepted.
 */
package com.midara.checkers.plugin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.midara.checkers.AppHost;
import com.midara.checkers.R;
import com.midara.checkersstorageplugin.Storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The other program's part: it hands the plug-in the app's context and reads what the app wrote.
 */
@RunWith(RobolectricTestRunner.class)
public class StoragePluginTest {
    @Test
    public void pluginReadsTheStatsFileAndThePreferences() {
        AppHost.newProcess();
        // The counts below follow from this one launch on a fresh process: one session, one game
        // started and consent recorded.
        AppHost.launch().click(R.id.consent_accept);

        Storage storage = new Storage();
        // The plug-in gets the same application Robolectric runs the app in, so it sees the files
        // the launch just wrote.
        storage.init(RuntimeEnvironment.getApplication());
        JsonObject stats = JsonParser.parseString(storage.getPersistentFile("statsFile.json")).getAsJsonObject();
        assertEquals(1, stats.get("sessions").getAsInt());
        assertEquals(1, stats.get("gamesStarted").getAsInt());
        assertTrue(stats.get("gdprConsentAccepted").getAsBoolean());
        // Preferences are read by file name and come back as one JSON object of keys to stored
        // values.
        JsonObject prefs = JsonParser.parseString(storage.getSharedPreferenceFile("preferences")).getAsJsonObject();
        assertEquals("easy", prefs.get("pref_opponent").getAsString());
        assertTrue(prefs.get("pref_ads_consent").getAsBoolean());
    }
}
