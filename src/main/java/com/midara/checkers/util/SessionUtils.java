/*
 * Holds one process-wide flag: sessionStarted sets it, sessionEnded clears it, and
 * isSingleGameSession reports it.
 */
package com.midara.checkers.util;

public class SessionUtils
{
	private static boolean singleGameSession = false;
	
	public static boolean isSingleGameSession()
	{
		return singleGameSession;
	}
	
	public static void sessionEnded()
	{
		singleGameSession = false;
	}
	
	public static void sessionStarted()
	{
		singleGameSession = true;
	}
}
