package app.logging;

import android.util.Log;

/**
 * The app's logger: every message goes to android.util.Log under one tag. Messages with
 * arguments are formatted with String.format.
 */
public class AppLogger
{
	private static final String TAG = "Checkers";

	private static String format(String message, Object... args)
	{
		return args.length == 0 ? message : String.format(message, args);
	}

	public static void debug(String message, Object... args)
	{
		Log.d(TAG, format(message, args));
	}

	public static void info(String message, Object... args)
	{
		Log.i(TAG, format(message, args));
	}

	public static void warn(String message, Object... args)
	{
		Log.w(TAG, format(message, args));
	}

	public static void log(String message, Object... args)
	{
		Log.i(TAG, format(message, args));
	}

	public static void error(Throwable throwable, String message)
	{
		Log.e(TAG, message, throwable);
	}
}
