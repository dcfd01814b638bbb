/*
 * Runs an action on its own thread after a delay in milliseconds, unless abort was called before
 * the delay ended. invoke starts the thread, so a second invoke throws
 * IllegalThreadStateException.
 */
package com.midara.checkers.util;

import app.logging.AppLogger;

public class Invoker extends Thread
{
	private Action action;
	private int delay;
	private volatile boolean aborted;

	public Invoker(Action action, int delay)
	{
		this.action = action;
		this.delay = delay;
	}

	public void abort()
	{
		aborted = true;
	}

	public void invoke()
	{
		start();
	}

	public void run()
	{
		if (action != null)
		{
			try
			{
				sleep(delay);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			// An interrupted sleep ends early but still reaches this check, so the action runs at
			// once unless aborted.
			if (aborted)
			{
				AppLogger.debug("Action aborted");
				return;
			}
			AppLogger.debug("Invoking action");
			action.doAction();
		}
		else
			AppLogger.info("No action specified");
	}

	public interface Action
	{
		void doAction();
	}
}
