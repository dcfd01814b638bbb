/*
 * Saves the current Game to a file in the app's files folder with Java serialization and reads it
 * back. Passing null to save deletes the file. load returns null for a missing file, an unreadable
 * one or one holding another type, and logs the reason in the last two cases.
 */
package com.midara.checkers.util;

import app.logging.AppLogger;

import android.content.Context;

import com.midara.checkers.models.Game;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Persistence
{
	private static final String FILENAME = "game.txt";

	public static Game load(Context context)
	{
		File file = new File(context.getFilesDir(), FILENAME);
		if (!file.exists())
			return null;
		ObjectInputStream input = null;
		// The try closes fileInput, while input is declared outside it and so is closed in
		// finally.
		try (FileInputStream fileInput = new FileInputStream(file))
		{
			input = new ObjectInputStream(fileInput);
			Object loadedObject = input.readObject();
			if (loadedObject instanceof Game)
				return (Game) loadedObject;
			else
			{
				AppLogger.warn("Game file did not contain a Game in the expected format.");
				return null;
			}
		}
		catch (IOException e)
		{
			AppLogger.error(e, "Problem reading the game file.");
		}
		catch (ClassNotFoundException e)
		{
			// A class missing at read time is treated like wrong contents and also gives null.
			AppLogger.warn("Game file did not contain a Game in the expected format.");
		}
		finally
		{
			if (input != null)
			{
				try
				{
					input.close();
				}
				catch (IOException e)
				{
					AppLogger.error(e, "Problem closing the stream.");
				}
			}
		}
		return null;
	}

	public static void save(Context context, Game game)
	{
		File file = new File(context.getFilesDir(), FILENAME);
		// A null game removes the file, so a later load returns null.
		if (game == null)
		{
			if (file.exists())
			{
				if (!file.delete())
					AppLogger.warn("Could not delete game file.");
			}
		}
		else
		{
			ObjectOutputStream output = null;
			try
			{
				// FileOutputStream replaces any previous contents of the file.
				output = new ObjectOutputStream(new FileOutputStream(file));
				output.writeObject(game);
			}
			catch (FileNotFoundException e)
			{
				AppLogger.error(e, "Could not find game file to write to.");
			}
			catch (IOException e)
			{
				AppLogger.error(e, "Problem writing to game file.");
			}
			finally
			{
				if (output != null)
				{
					try
					{
						output.close();
					}
					catch (IOException e)
					{
						AppLogger.error(e, "Problem closing the stream.");
					}
				}
			}
		}
	}
}
