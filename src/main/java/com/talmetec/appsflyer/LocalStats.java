/*
 * Persists the streak record with Gson as JSON in a private file named AppsFlyerLocalData.json in
 * the app's files directory. load returns a fresh default record when the file is missing, writing
 * it first so the file exists next time. Otherwise load parses the whole file. save overwrites the
 * file with the current fields, which AppsFlyerTracker reads and changes directly.
 */
package com.talmetec.appsflyer;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

import app.logging.AppLogger;

class LocalStats {

    protected String lastPlayDate = "";
    protected boolean streakBroken = false;
    /**
     * Starts at 0 in a new record; Gson fills all three fields from the JSON by field name.
     */
    protected int consecutiveDays;

    public static LocalStats load(Context context) {
        LocalStats localStats = new LocalStats();

        // openFileInput and openFileOutput resolve names inside getFilesDir, so this checks the
        // same file they use.
        File statsFile = new File(context.getFilesDir(), "AppsFlyerLocalData.json");

        if (!statsFile.exists()) {
            AppLogger.info("No stats file found.");
            localStats.save(context);
            return localStats;
        }

        Gson gson = new GsonBuilder().create();

        try (FileInputStream inputStream = context.openFileInput("AppsFlyerLocalData.json")) {
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String line = "";
            StringBuilder stringBuilder = new StringBuilder();

            // Lines are rejoined with newlines, which JSON parsing treats as whitespace.
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
                stringBuilder.append("\n");
            }

            String json = stringBuilder.toString();

            // If reading or parsing throws, or the file is empty, a default instance is returned.
            localStats = gson.fromJson(json, LocalStats.class);

            bufferedReader.close();
            inputStreamReader.close();
        } catch (Exception e) {
            // Errors are only printed, so a caller cannot tell an unreadable file from a new
            // record.
            e.printStackTrace();
        }

        return localStats != null ? localStats : new LocalStats();
    }

    public void save(Context context) {
        Gson gson = new GsonBuilder().create();
        String json = gson.toJson(this);

        // Without MODE_APPEND the file is truncated, so each save writes a full snapshot.
        try (FileOutputStream fileOutputStream = context.openFileOutput("AppsFlyerLocalData.json", Context.MODE_PRIVATE)) {
            fileOutputStream.write(json.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
