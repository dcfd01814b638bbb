/*
 * Keeps the player's analytics stats in a JSON file in app storage and exposes them, with the
 * event sender, through the static Events instance. The first construction loads or creates the
 * stats and builds an HbiEventSender whose listener saves the file after every event. It then
 * installs itself as Events. Later constructions only build a Gson and leave Events alone, so
 * callers go through Events for stats, consent checks and events.
 */
package com.midara.checkers.analytics;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import app.logging.AppLogger;
import com.talmetec.hbi.HbiAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.midara.checkers.R;
import com.midara.checkers.util.PlayerStats;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

/**
 * Class representing statistics saved in .json file, used for analytics
 * <p/>
 * Keeps statistics data and used for sending events to HBI.
 */
public class HbiStatistics {

    /**
     * Null until the first constructor run; later instances keep null stats and a null sender, so
     * only this one is usable.
     */
    public static HbiStatistics Events;
    private final String statsFileName = "statsFile.json";
    private Gson gson;

    private HbiEventSender eventSender;
    private PlayerStats stats;

    public HbiStatistics(Activity activity) {
        // create gson json serializer and deserializer
        GsonBuilder builder = new GsonBuilder();
        // Writes each value Gson serializes as Double as a rounded int, so 2.6 becomes 3 and 2.4
        // becomes 2; only writing is customized.
        builder.registerTypeAdapter(Double.class, new JsonSerializer<Double>() {
            public JsonElement serialize(Double src, Type typeOfSrc, JsonSerializationContext context) {
                return new JsonPrimitive((int) Math.round(src));
            }
        });
        gson = builder.create();

        if (Events == null) {
            // Initialize HbiAnalytics
            HbiAnalytics.initialize(activity);
            // Stats are loaded first because the sender takes them and isGdprConsentAccepted reads
            // them.
            loadStatistics(activity);
            eventSender = new HbiEventSender(activity, isGdprConsentAccepted(), getStats(), () -> saveStatistics(activity));
            Events = this;

            // Try to initialize gaid
            HbiAnalytics.tryGetGaid(activity);
        }
    }

    private void loadStatistics(Context context) {

        File statsFile = new File(context.getFilesDir(), statsFileName);
        // On a first run, fresh stats are created and written at once, so the file exists from
        // then on.
        if (!statsFile.exists()) {
            AppLogger.debug("[STATS] No stats file found, creating new.");
            stats = new PlayerStats();
            stats.init(context.getString(R.string.hbi_sku));
            saveStatistics(context);
            return;
        }
        try (FileInputStream fileInputStream = context.openFileInput(statsFileName)) {
            String line;
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder sb = new StringBuilder();
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            String json = sb.toString();
            stats = gson.fromJson(json, PlayerStats.class);
            // init runs after every parse as well, so the sku from resources is reapplied on each
            // load.
            stats.init(context.getString(R.string.hbi_sku));
            bufferedReader.close();
            inputStreamReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty or unreadable file starts the stats afresh, as a missing one does.
        if (stats == null) {
            stats = new PlayerStats();
            stats.init(context.getString(R.string.hbi_sku));
        }
    }

    public HbiEventSender getSender() {
        return eventSender;
    }
    public PlayerStats getStats() {
        return stats;
    }

    public boolean isAdsConsentAccepted(Context context) {
        // Read from the default shared preferences, not the stats file; it stays false until that
        // setting is stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.pref_ads_consent), false);
    }

    public boolean isAppRated() {
        return getStats().isAppRated();
    }

    public boolean isGdprConsentAccepted() {
        // With no stats loaded, consent is reported as given.
        if (getStats() == null) {
            return true;
        }

        return getStats().getGdprConsentAccepted();
    }

    public void saveStatistics(Context context) {
        // Serializes the whole stats object on each call and replaces the file's content through
        // openFileOutput in MODE_PRIVATE; failures are printed and the in-memory stats remain.
        String statsString = gson.toJson(stats);

        try (FileOutputStream fileOutputStream = context.openFileOutput(statsFileName, Context.MODE_PRIVATE)) {
            fileOutputStream.write(statsString.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
