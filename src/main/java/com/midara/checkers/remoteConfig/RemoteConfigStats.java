/*
 * Keeps the time of the last successful remote config fetch in a JSON file in the app's private
 * files folder. load reads it with Gson and save writes it back, so the time survives restarts.
 */
package com.midara.checkers.remoteConfig;

import app.logging.AppLogger;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

public class RemoteConfigStats
{
	private static final String FILE_NAME = "RemoteConfigStats.json";
	/**
	 * Milliseconds since the epoch, 0 in a new object.
	 */
	public long lastFetchTime;

	private RemoteConfigStats()
	{
	}

	public static RemoteConfigStats load(final Context context)
	{
		RemoteConfigStats stats = new RemoteConfigStats();
		final File statsFile = new File(context.getFilesDir(), FILE_NAME);
		// A missing file is created with the default values, so the next load reads it instead of
		// creating it again.
		if (!statsFile.exists())
		{
			AppLogger.debug("No stats file found.");
			stats.save(context);
			return stats;
		}
		final Gson gson = new GsonBuilder().create();
		try (FileInputStream fis = context.openFileInput(FILE_NAME))
		{
			InputStreamReader isr = new InputStreamReader(fis);
			BufferedReader bufferedReader = new BufferedReader(isr);
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = bufferedReader.readLine()) != null)
				sb.append(line).append("\n");

			String json = sb.toString();
			stats = gson.fromJson(json, RemoteConfigStats.class);
			bufferedReader.close();
			isr.close();
		}
		catch (Exception e)
		{
			// A read or parse failure is only printed, and the default object created above is
			// returned.
			e.printStackTrace();
		}
		// An empty file parses to null, and then the defaults are returned.
		return stats != null ? stats : new RemoteConfigStats();
	}

	public void save(final Context context)
	{
		final Gson gson = new GsonBuilder().create();
		String json = gson.toJson(this);
		// MODE_PRIVATE replaces the whole file, so each save writes one complete JSON object.
		try (FileOutputStream fos = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE))
		{
			fos.write(json.getBytes());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
