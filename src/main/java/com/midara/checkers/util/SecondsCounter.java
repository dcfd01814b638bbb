package com.midara.checkers.util;

import android.os.Handler;
import android.os.SystemClock;

/**
 * A counter that ticks every second and reports the current count immediately
 * on creation. Uses handler and runnable to be aware when next second is.
 */

public abstract class SecondsCounter
{
	private static final long SECOND = 1000L;

	private int elapsedSeconds;

	private final long startTimeMs;

	private Handler handler = new Handler();
	private Runnable runnable = () -> update();

	/**
	 * Starts a counter that has already been running for the given number of
	 * milliseconds.
	 */
	public SecondsCounter(long elapsedTimeStart)
	{
		// uptimeMillis is the clock Handler.postAtTime uses, so the start time and the tick times
		// share one base.
		final long currentTime = SystemClock.uptimeMillis();
		this.startTimeMs = currentTime - elapsedTimeStart;
		this.elapsedSeconds = 0;

		// Counts the whole seconds already passed. With elapsedTimeStart 2500, elapsedSeconds
		// becomes 2 and the first tick is posted 500 ms later, at second 3.
		while (startTimeMs + ((elapsedSeconds + 1) * SECOND) <= currentTime)
		{
			elapsedSeconds++;
		}

		secondsChanged(elapsedSeconds);
		scheduleNextUpdate();
	}

	private void scheduleNextUpdate()
	{
		// secondsChanged may have cancelled the counter.
		if (handler == null)
			return;
		long nextTime = startTimeMs + ((elapsedSeconds + 1) * SECOND);

		handler.postAtTime(runnable, nextTime);
	}

	/**
	 * Called on every full second to advance the count and schedule the next tick.
	 */
	private void update()
	{
		elapsedSeconds++;

		secondsChanged(elapsedSeconds);
		scheduleNextUpdate();
	}

	protected abstract void secondsChanged(int elapsedSeconds);

	/**
	 * Stops the counter.
	 */
	public void cancel()
	{
		// A second call finds both fields null and does nothing.
		if (this.handler != null && this.runnable != null)
		{
			this.handler.removeCallbacks(this.runnable);
		}

		this.handler = null;
		this.runnable = null;
	}

	/**
	 * Returns the current number of milliseconds that have elapsed.
	 */
	public long currentElapsedMs() {
		return SystemClock.uptimeMillis() - startTimeMs;
	}
}
