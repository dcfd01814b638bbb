/*
 * Collects player counters and settings and turns them into an ordered key-value map for reporting
 * through getStats. init must run before getStats: it records the start time in seconds, stores
 * the sku and creates the map that getStats fills. Fields marked transient are skipped by Java
 * serialization and by Gson's default settings. These are moves, score, the map, timeInSession and
 * all the key names, so if this object is stored that way only the counters and settings persist.
 */
package com.midara.checkers.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class PlayerStats
{
	/**
	 * Setting strings start empty rather than null, so getStats reports empty text until a setter
	 * runs.
	 */
	private String difficulty = "";
	private String gaid;
	private int gamesFinished;
	private int gamesStarted;
	private int gamesWon;
	private boolean gdprConsentAccepted;
	private transient int moves;
	private int playerLevel;
	private int rateUsShownCount;
	private int rulesPopupShownAtSessionNumber;
	private boolean appRated;
	private boolean rulesVisited;
	private transient int score;
	private int sessions;
	private String setPlayAs = "";
	private String setOponent = "";
	private boolean setHighlight;
	private String setVariant = "";
	private int setBoard;
	private String setManCaptures = "";
	private String setFlyingKings = "";
	private boolean setCapBack;
	private String sku;
	/**
	 * Seconds since the epoch, set by splashAdShown, unlike RemoteConfigStats which keeps
	 * milliseconds.
	 */
	private long splashAdShownTime;
	/**
	 * Seconds since the epoch at init; getSessionSeconds subtracts it from the current second.
	 */
	private long startupTime;
	/**
	 * Created by init and refilled by getStats; it is null until init runs, so getStats before
	 * init throws NullPointerException.
	 */
	private transient Map<String, Object> stats;
	private transient long timeInSession;
	private String appType = "";

	private final transient String gamesFinishedKey = "games_finished";
	private final transient String gamesStartedKey = "games_started";
	private final transient String gamesWonKey = "games_won";
	private final transient String sessionsKey = "sessions";
	private final transient String timeInSessionKey = "time_in_session";
	private final transient String playerLevelKey = "player_level";
	private final transient String difficultyKey = "difficulty";
	private final transient String movesKey = "moves";
	private final transient String scoreKey = "score";
	private final transient String setPlayAsKey = "set_play_as";
	private final transient String setOponentKey = "set_opponent";
	private final transient String setHighlightsKey = "set_highlights";
	private final transient String setVariantKey = "set_variant";
	private final transient String setBoardKey = "set_board";
	private final transient String setManCapturesKey = "set_man_captures";
	private final transient String setFlyingKingsKey = "set_flying_kings";
	private final transient String setCapBackKey = "set_cap_back";
	private final transient String appTypeKey = "app_type";
	private final transient String hudActionKey = "hud_action";
	private final transient String menuActionKey = "menu_action";

	private final transient String gaidKey = "ha_gaid";

	public void addScore()
	{
		score++;
	}

	public boolean areRulesVisited()
	{
		return rulesVisited;
	}

	public void gameFinished()
	{
		gamesFinished++;
	}

	public void gameStarted()
	{
		gamesStarted++;
	}

	public void gameWon()
	{
		gamesWon++;
	}

	public int getGamesStarted()
	{
		return gamesStarted;
	}

	public int getGamesWon()
	{
		return gamesWon;
	}

	public boolean getGdprConsentAccepted()
	{
		return gdprConsentAccepted;
	}

	public int getRateUsShownCount()
	{
		return rateUsShownCount;
	}

	public int getRulesPopupShownAtSessionNumber()
	{
		return rulesPopupShownAtSessionNumber;
	}

	/**
	 * Whole seconds since init. For example, startupTime 1,000 and now 1,090 gives 90.
	 */
	public int getSessionSeconds()
	{
		return (int) (System.currentTimeMillis() / 1000 - startupTime);
	}

	public int getSessionsStartedCount()
	{
		return sessions;
	}

	public long getSplashAdShownTime()
	{
		return splashAdShownTime;
	}

	public Map<String, Object> getStats()
	{
		// Passes null for both actions, so neither hud_action nor menu_action appears in the
		// result.
		return getStats(null, null);
	}

	public Map<String, Object> getStats(String hudAction, String menuAction)
	{
		// The same map is cleared and refilled on every call, so a map returned earlier changes
		// when getStats runs again.
		stats.clear();
		stats.put("sku", sku);
		// app_type is always reported as checkers.
		stats.put(appTypeKey, "checkers");
		stats.put(gamesFinishedKey, gamesFinished);
		stats.put(gamesStartedKey, gamesStarted);
		stats.put(gamesWonKey, gamesWon);
		stats.put(sessionsKey, sessions);
		// time_in_session comes from the clock through getSessionSeconds, for example 90 when init
		// ran 90 seconds ago.
		stats.put(timeInSessionKey, getSessionSeconds());
		stats.put(playerLevelKey, playerLevel);
		stats.put(difficultyKey, difficulty);
		stats.put(movesKey, moves);
		stats.put(scoreKey, score);
		stats.put(setPlayAsKey, setPlayAs);
		stats.put(setOponentKey, setOponent);
		stats.put(setHighlightsKey, setHighlight);
		stats.put(setVariantKey, setVariant);
		stats.put(setBoardKey, setBoard);
		stats.put(setManCapturesKey, setManCaptures);
		stats.put(setFlyingKingsKey, setFlyingKings);
		stats.put(setCapBackKey, setCapBack);
		// The ad id is added only when non-null and non-empty, so it is the one optional key
		// besides the two actions.
		if (gaid != null && !gaid.isEmpty())
			stats.put(gaidKey, gaid);

		if (hudAction != null)
			stats.put(hudActionKey, hudAction);
		if (menuAction != null)
			stats.put(menuActionKey, menuAction);
		return stats;
	}

	public void init(String sku)
	{
		// Stored in whole seconds, so for example 5,999 ms becomes 5.
		startupTime = System.currentTimeMillis() / 1000;
		this.sku = sku;
		this.stats = new LinkedHashMap<>();
	}

	public boolean isAppRated()
	{
		return appRated;
	}

	public void pieceMoved()
	{
		moves++;
	}

	public void rateUsShown()
	{
		rateUsShownCount++;
	}

	public void rulesPopupShown()
	{
		// Stores the current session count, for example 3 after sessionStarted has run three
		// times.
		rulesPopupShownAtSessionNumber = getSessionsStartedCount();
	}

	public void sessionStarted()
	{
		sessions++;
	}

	public void setAppRated()
	{
		appRated = true;
	}

	public void setDifficulty(String difficulty)
	{
		this.difficulty = difficulty;
	}

	public void setGaid(String gaid)
	{
		this.gaid = gaid;
	}

	public void setGdprConsentAccepted(boolean value)
	{
		gdprConsentAccepted = value;
	}

	public void setPlayerLevel(int playerLevel)
	{
		this.playerLevel = playerLevel;
	}

	public void setRulesVisited()
	{
		rulesVisited = true;
	}

	public void setSetBoard(int setBoard)
	{
		this.setBoard = setBoard;
	}

	public void setSetCapBack(boolean setCapBack)
	{
		this.setCapBack = setCapBack;
	}

	public void setSetFlyingKings(String setFlyingKings)
	{
		this.setFlyingKings = setFlyingKings;
	}

	public void setSetHighlights(boolean setHighlight)
	{
		this.setHighlight = setHighlight;
	}

	public void setSetManCaptures(String setManCaptures)
	{
		this.setManCaptures = setManCaptures;
	}

	public void setSetOponent(String setOponent)
	{
		this.setOponent = setOponent;
	}

	public void setSetPlayAs(String setPlayAs)
	{
		this.setPlayAs = setPlayAs;
	}

	public void setSetVariant(String setVariant)
	{
		this.setVariant = setVariant;
	}

	public void setTimeInSession(int seconds)
	{
		this.timeInSession = seconds;
	}

	public void splashAdShown()
	{
		// Uses the same seconds unit as startupTime, so the two can be compared directly.
		splashAdShownTime = System.currentTimeMillis() / 1000;
	}
}
