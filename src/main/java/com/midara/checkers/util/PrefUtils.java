/*
 * Reads and writes the app's default shared preferences for checkers games. It turns stored
 * preference strings into rule values (board size, king movement, capture requirement, ruleset)
 * and back again, and each reader falls back to a fixed default with a logged warning when it
 * meets an unknown string. makeNewGame ties these together: it builds the two players from the
 * opponent and play-as settings, may write a locale-derived ruleset on a fresh install, and then
 * builds the customized ruleset. The customized ruleset takes four settings from its own
 * preferences and the rest from the base ruleset. Because of that, resetToBaseRuleset must run
 * after the ruleset setting changes, or the two will disagree.
 */
package com.midara.checkers.util;

import app.logging.AppLogger;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.midara.checkers.R;
import com.midara.checkers.analytics.HbiStatistics;
import com.midara.checkers.models.Game;
import com.midara.checkers.models.HumanPlayer;
import com.midara.checkers.models.Outcome;
import com.midara.checkers.models.Player;
import com.midara.checkers.models.ai.ComputerPlayer;
import com.midara.checkers.models.rules.CaptureRequirements;
import com.midara.checkers.models.rules.ColorType;
import com.midara.checkers.models.rules.FirstPlayerColor;
import com.midara.checkers.models.rules.KingsBehavior;
import com.midara.checkers.models.rules.Ruleset;

import java.util.Locale;
import java.util.Random;

/**
 * Utility class to read the application's shared preferences. See
 * res/xml/preferences.xml.
 */
public class PrefUtils
{
	/**
	 * Default shared preferences of the context, opened once in the constructor; the getters read
	 * their values from it.
	 */
	private final SharedPreferences prefs;

	/**
	 * Supplies both the preference keys and the stored values through getString, so stored strings
	 * are always compared against the current resources.
	 */
	private final Context context;

	/**
	 * Static, so it counts calls to shouldChangeRuleset across all instances for the life of the
	 * process; only the first of those calls can return true.
	 */
	private static int requestCount = 0;

	public PrefUtils(Context context)
	{
		this.context = context;
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	// ================ Private Helpers ====================

	/**
	 * Given a prefString containing the saved preference value for boardSize, returns the board size as an int.
	 * 
	 * @param prefString the saved preference string
	 * @return the board size, 8 if the string is not recognized.
	 */
	private static int boardSizeIntFromPrefString(Context context, String prefString)
	{
		// Each stored value is compared against a resource string in turn; for example, a stored
		// value equal to pref_boardsize_6x6 returns 6.
		if (prefString.equals(context.getString(R.string.pref_boardsize_4x4)))
		{
			return 4;
		}
		else if (prefString.equals(context.getString(R.string.pref_boardsize_6x6)))
		{
			return 6;
		}
		else if (prefString.equals(context.getString(R.string.pref_boardsize_8x8)))
		{
			return 8;
		}
		else if (prefString.equals(context.getString(R.string.pref_boardsize_10x10)))
		{
			return 10;
		}
		else if (prefString.equals(context.getString(R.string.pref_boardsize_12x12)))
		{
			return 12;
		}
		else
		{
			// An unrecognized string is only logged here; control then reaches the return of 8
			// below.
			AppLogger.warn("Could not convert \"%s\" to a boardSize", prefString);
		}
		return 8;
	}

	/**
	 * Inverse of boardSizeIntFromPrefString for 4, 6, 8, 10 and 12. Any other size is logged and
	 * written as the 8x8 value, so a round trip of 7 comes back as 8.
	 */
	private static String boardSizePrefStringFromInt(Context context, int boardSize)
	{
		switch (boardSize)
		{
			case 4:
				return context.getString(R.string.pref_boardsize_4x4);
			case 6:
				return context.getString(R.string.pref_boardsize_6x6);
			case 8:
				return context.getString(R.string.pref_boardsize_8x8);
			case 10:
				return context.getString(R.string.pref_boardsize_10x10);
			case 12:
				return context.getString(R.string.pref_boardsize_12x12);
			default:
				AppLogger.warn("Could not convert %s to a prefString", boardSize);
		}
		return context.getString(R.string.pref_boardsize_8x8);
	}

	/**
	 * Given a prefString containing the saved preference value for captureRequirements, returns a corresponding
	 * CaptureRequirement.
	 * 
	 * @param prefString the saved preference string
	 * @return a CaptureRequirement
	 */
	private static CaptureRequirements captureRequirementsEnumFromPrefString(Context context, String prefString)
	{
		// Four stored values map to the four capture requirements; any other string is logged and
		// becomes MANDATORY_CHOOSE_ANY.
		if (prefString.equals(context.getString(R.string.pref_mandatory_capture_off_value)))
		{
			return CaptureRequirements.NOT_MANDATORY;
		}
		else if (prefString.equals(context.getString(R.string.pref_mandatory_capture_on_choose_any_value)))
		{
			return CaptureRequirements.MANDATORY_CHOOSE_ANY;
		}
		else if (prefString.equals(context.getString(R.string.pref_mandatory_capture_max_pieces_value)))
		{
			return CaptureRequirements.MANDATORY_MAX_PIECES;
		}
		else if (prefString.equals(context.getString(R.string.pref_mandatory_capture_max_pieces_kings_value)))
		{
			return CaptureRequirements.MANDATORY_MAX_PIECES_THEN_MAX_KINGS;
		}
		else
		{
			AppLogger.warn("Could not convert \"%s\" to a CaptureRequirement", prefString);
		}
		return CaptureRequirements.MANDATORY_CHOOSE_ANY;
	}

	private static String captureRequirementsPrefStringFromEnum(Context context, CaptureRequirements requirement)
	{
		// Maps each requirement back to its resource value; the default branch logs and then falls
		// through to the choose-any value, the same fallback the reverse direction uses.
		switch (requirement)
		{
			case NOT_MANDATORY:
				return context.getString(R.string.pref_mandatory_capture_off_value);
			case MANDATORY_CHOOSE_ANY:
				return context.getString(R.string.pref_mandatory_capture_on_choose_any_value);
			case MANDATORY_MAX_PIECES:
				return context.getString(R.string.pref_mandatory_capture_max_pieces_value);
			case MANDATORY_MAX_PIECES_THEN_MAX_KINGS:
				return context.getString(R.string.pref_mandatory_capture_max_pieces_kings_value);
			default:
				AppLogger.warn("Could not convert %s to a prefString", requirement);
		}
		return context.getString(R.string.pref_mandatory_capture_on_choose_any_value);
	}

	/**
	 * Returns true if the game should have the player play as second, or return false if not.
	 */
	private boolean getFlipSides()
	{
		// An unset key reads as the empty default and, matching none of the three values, ends at
		// the final return of false.
		String playas = prefs.getString(this.context.getString(R.string.pref_key_playas), "");
		if (playas.equals(this.context.getString(R.string.pref_playas_first_value)))
		{
			return false;
		}
		else if (playas.equals(this.context.getString(R.string.pref_playas_second_value)))
		{
			return true;
		}
		else if (playas.equals(this.context.getString(R.string.pref_playas_random_value)))
		{
			// The random setting draws a new coin flip on every call, so two calls can disagree;
			// makeNewGame calls this once and uses that single result both for the swap and for
			// the Game.
			return new Random().nextBoolean();
		}
		// Any unrecognized value means the human takes the first side.
		return false;
	}

	/**
	 * Gets the opponent type from the prefs.
	 */
	private Player getOpponent()
	{
		// The human value gives a HumanPlayer; every other value, including an unset key, gives a
		// computer player.
		String opponent = prefs.getString(this.context.getString(R.string.pref_key_opponent), "");
		if (opponent.equals(this.context.getString(R.string.pref_opponent_human_value)))
		{
			return new HumanPlayer();
		}
		else
		{
			// Starts at 1, so a non-human value matching none of the four levels still yields the
			// easiest computer opponent.
			int difficulty = 1;
			if (opponent.equals(this.context.getString(R.string.pref_opponent_easy_value)))
			{
				difficulty = 1;
			}
			else if (opponent.equals(this.context.getString(R.string.pref_opponent_medium_value)))
			{
				difficulty = 2;
			}
			else if (opponent.equals(this.context.getString(R.string.pref_opponent_hard_value)))
			{
				difficulty = 3;
			}
			else if (opponent.equals(this.context.getString(R.string.pref_opponent_expert_value)))
			{
				difficulty = 4;
			}

			// forDifficulty only ever receives a value from 1 to 4 here.
			return ComputerPlayer.forDifficulty(difficulty);
		}
	}

	/**
	 * Static, so a default ruleset can be chosen without an instance; the language from
	 * LocaleUtils selects a national ruleset.
	 */
	public static Ruleset getRulesetForLocale(Locale locale)
	{
		Language language = LocaleUtils.getLanguage(locale);
		switch (language)
		{
			case enGB:
				return Ruleset.BRITISH_CHECKERS;
			case enUS:
				return Ruleset.AMERICAN_CHECKERS;
			case de:
				return Ruleset.GERMAN_CHECKERS;
			case fr:
				return Ruleset.FRENCH_CHECKERS;
			case nl:
				return Ruleset.DUTCH_CHECKERS;
			case it:
				return Ruleset.ITALIAN_CHECKERS;
			case pl:
				return Ruleset.POLISH_CHECKERS;
			case pt:
				// Portuguese is split by country: a locale whose lowercased country code is "br"
				// gets Brazilian rules, and any other Portuguese locale gets Portuguese rules.
				return locale.getCountry().toLowerCase().equals("br") ? Ruleset.BRAZILIAN_CHECKERS : Ruleset.PORTUGUESE_CHECKERS;
			case ru:
				return Ruleset.RUSSIAN_CHECKERS;
			case tr:
				return Ruleset.TURKISH_DRAUGHTS;
			case ja:
				return Ruleset.JAPANESE_CHECKERS;
			case es:
				return Ruleset.SPANISH_DRAUGHTS;
			default:
				// Any language without its own case falls back to international rules.
				return Ruleset.INTERNATIONAL_CHECKERS;
		}
	}

	private void incrementPref(String key)
	{
		int oldValue = 0;
		// If the key holds a value of another type, getInt throws ClassCastException. The
		// exception is swallowed, so the count restarts from 0 and the key is overwritten with the
		// int 1.
		try
		{

			oldValue = this.prefs.getInt(key, 0);
		}
		catch (ClassCastException e)
		{
		}

		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putInt(key, oldValue + 1);
		// apply updates the in-memory store at once and writes to disk later, so a following
		// getOutcomeCount already sees the new count.
		editor.apply();
	}

	/**
	 * Builds display text rather than a stored value; any behavior not listed shows the off
	 * description.
	 */
	public static String kingsBehaviorDescFromEnum(Context context, KingsBehavior behaviour)
	{
		final int result;
		switch (behaviour)
		{
			case NOT_FLYING:
				result = R.string.pref_flying_kings_off_desc;
				break;
			case FLYING_STOP_IMMEDIATELY_AFTER_CAPTURE:
				result = R.string.pref_flying_kings_limited_desc;
				break;
			case FLYING_STOP_ANYWHERE_AFTER_CAPTURE:
				result = R.string.pref_flying_kings_unlimited_desc;
				break;
			default:
				result = R.string.pref_flying_kings_off_desc;
				break;
		}
		return context.getString(result);
	}

	/**
	 * Inverse of kingsBehaviorPrefStringFromEnum; an unknown string is logged and treated as
	 * NOT_FLYING.
	 */
	private static KingsBehavior kingsBehaviorEnumFromPrefString(Context context, String prefString)
	{
		if (prefString.equals(context.getString(R.string.pref_flying_kings_off_value)))
		{
			return KingsBehavior.NOT_FLYING;
		}
		else if (prefString.equals(context.getString(R.string.pref_flying_kings_limited_value)))
		{
			return KingsBehavior.FLYING_STOP_IMMEDIATELY_AFTER_CAPTURE;
		}
		else if (prefString.equals(context.getString(R.string.pref_flying_kings_unlimited_value)))
		{
			return KingsBehavior.FLYING_STOP_ANYWHERE_AFTER_CAPTURE;
		}
		else
		{
			AppLogger.warn("Could not convert \"%s\" to a KingsBehavior", prefString);
			return KingsBehavior.NOT_FLYING;
		}
	}

	private static String kingsBehaviorPrefStringFromEnum(Context context, KingsBehavior behavior)
	{
		// The default branch logs, then falls through to the off value, the same value the reverse
		// direction uses as its fallback.
		switch (behavior)
		{
			case NOT_FLYING:
				return context.getString(R.string.pref_flying_kings_off_value);
			case FLYING_STOP_IMMEDIATELY_AFTER_CAPTURE:
				return context.getString(R.string.pref_flying_kings_limited_value);
			case FLYING_STOP_ANYWHERE_AFTER_CAPTURE:
				return context.getString(R.string.pref_flying_kings_unlimited_value);
			default:
				AppLogger.warn("Could not convert %s to a prefString", behavior);
		}
		return context.getString(R.string.pref_flying_kings_off_value);
	}

	/**
	 * NOT_MANDATORY shares the default branch, so both it and any unlisted value show the off
	 * description.
	 */
	public static String mandatoryCapturesDescFromEnum(Context context, CaptureRequirements requirements)
	{
		final int result;
		switch (requirements)
		{
			case MANDATORY_CHOOSE_ANY:
				result = R.string.pref_mandatory_capture_on_choose_any_desc;
				break;
			case MANDATORY_MAX_PIECES:
				result = R.string.pref_mandatory_capture_max_pieces_desc;
				break;
			case MANDATORY_MAX_PIECES_THEN_MAX_KINGS:
				result = R.string.pref_mandatory_capture_max_pieces_kings_desc;
				break;
			case NOT_MANDATORY:
			default:
				result = R.string.pref_mandatory_capture_off_desc;
				break;
		}
		return context.getString(result);
	}

	/**
	 * An unset or unrecognized board-size setting yields 8 through boardSizeIntFromPrefString.
	 */
	private int prefBoardSize()
	{
		String boardSize = this.prefs.getString(this.context.getString(R.string.pref_key_boardsize), "");
		return boardSizeIntFromPrefString(this.context, boardSize);
	}

	/**
	 * Gets capture requirements from the prefs.
	 */
	private CaptureRequirements prefCaptureRequirements()
	{
		// An unset or unrecognized setting yields MANDATORY_CHOOSE_ANY through the helper.
		String captureRequirements = this.prefs.getString(this.context.getString(R.string.pref_key_mandatory_capture), "");
		return captureRequirementsEnumFromPrefString(this.context, captureRequirements);
	}

	private String prefKeyForOutcomeCount(int difficulty, Outcome outcome)
	{
		// The key is prefix_difficulty_outcome, e.g. "<prefix>_3_<outcome>" for difficulty 3, using
		// the outcome's toString(). Changing this format or that string leaves earlier counts
		// unreachable.
		return String.format("%s_%s_%s", this.context.getString(R.string.pref_key_outcome_count_prefix), difficulty, outcome);
	}

	private KingsBehavior prefKingsBehavior()
	{
		// An unset or unrecognized setting yields NOT_FLYING through the helper.
		String kingsBehavior = this.prefs.getString(this.context.getString(R.string.pref_key_flying_kings), "");
		return kingsBehaviorEnumFromPrefString(this.context, kingsBehavior);
	}

	private boolean prefMenCanCaptureBackwards()
	{
		// An unset key means men cannot capture backwards.
		return this.prefs.getBoolean(this.context.getString(R.string.pref_key_capture_backwards), false);
	}

	/**
	 * Compares against fourteen named rulesets. Any other ruleset, such as one built by
	 * Ruleset.create, is written as the language-specific key.
	 */
	private static String rulesetPrefStringFromValue(Context context, Ruleset ruleset)
	{
		int idString;
		if (ruleset.equals(Ruleset.AMERICAN_CHECKERS))
		{
			idString = R.string.pref_ruleset_american_value;
		}
		else if (ruleset.equals(Ruleset.INTERNATIONAL_CHECKERS))
		{
			idString = R.string.pref_ruleset_international_value;
		}
		else if (ruleset.equals(Ruleset.SPANISH_DRAUGHTS))
		{
			idString = R.string.pref_ruleset_spanish_value;
		}
		else if (ruleset.equals(Ruleset.TURKISH_DRAUGHTS))
		{
			idString = R.string.pref_ruleset_turkish_value;
		}
		else if (ruleset.equals(Ruleset.BRITISH_CHECKERS))
		{
			idString = R.string.pref_ruleset_british_value;
		}
		else if (ruleset.equals(Ruleset.POLISH_CHECKERS))
		{
			idString = R.string.pref_ruleset_polish_value;
		}
		else if (ruleset.equals(Ruleset.ITALIAN_CHECKERS))
		{
			idString = R.string.pref_ruleset_italian_value;
		}
		else if (ruleset.equals(Ruleset.PORTUGUESE_CHECKERS))
		{
			idString = R.string.pref_ruleset_portuguese_value;
		}
		else if (ruleset.equals(Ruleset.BRAZILIAN_CHECKERS))
		{
			idString = R.string.pref_ruleset_brazilian_value;
		}
		else if (ruleset.equals(Ruleset.GERMAN_CHECKERS))
		{
			idString = R.string.pref_ruleset_german_value;
		}
		else if (ruleset.equals(Ruleset.RUSSIAN_CHECKERS))
		{
			idString = R.string.pref_ruleset_russian_value;
		}
		else if (ruleset.equals(Ruleset.FRENCH_CHECKERS))
		{
			idString = R.string.pref_ruleset_french_value;
		}
		else if (ruleset.equals(Ruleset.JAPANESE_CHECKERS))
		{
			idString = R.string.pref_ruleset_japanese_value;
		}
		else if (ruleset.equals(Ruleset.DUTCH_CHECKERS))
		{
			idString = R.string.pref_ruleset_dutch_value;
		}
		else
		{
			idString = R.string.pref_ruleset_language_specific_key;
		}
		return context.getString(idString);
	}

	/**
	 * Reads the preferences to figure out which ruleset the user has chosen from customized, built-in, or automatic.
	 */
	private static Ruleset rulesetValueFromPrefString(Context context, String pref)
	{
		// Checks the same fourteen resource values that rulesetPrefStringFromValue writes, so a
		// named ruleset survives a write and read round trip.
		if (pref.equals(context.getString(R.string.pref_ruleset_american_value)))
		{
			return Ruleset.AMERICAN_CHECKERS;
		}
		else if (pref.equals(context.getString(R.string.pref_ruleset_international_value)))
		{
			return Ruleset.INTERNATIONAL_CHECKERS;
		}
		else if (pref.equals(context.getString(R.string.pref_ruleset_spanish_value)))
		{
			return Ruleset.SPANISH_DRAUGHTS;
		}
		else if (pref.equals(context.getString(R.string.pref_ruleset_turkish_value)))
		{
			return Ruleset.TURKISH_DRAUGHTS;
		}
		else if (pref.equals(context.getString(R.string.pref_ruleset_british_value)))
		{
			return Ruleset.BRITISH_CHECKERS;
		}
		else if (pref.equals(context.getString(R.string.pref_ruleset_polish_value)))
		{
			return Ruleset.POLISH_CHECKERS;
		}
		else if (pref.equals(context.getString(R.string.pref_ruleset_italian_value)))
		{
			return Ruleset.ITALIAN_CHECKERS;
		}
		else if (pref.equals(context.getString(R.string.pref_ruleset_portuguese_value)))
		{
			return Ruleset.PORTUGUESE_CHECKERS;
		}
		else if (pref.equals(context.getString(R.string.pref_ruleset_brazilian_value)))
		{
			return Ruleset.BRAZILIAN_CHECKERS;
		}
		else if (pref.equals(context.getString(R.string.pref_ruleset_german_value)))
		{
			return Ruleset.GERMAN_CHECKERS;
		}
		else if (pref.equals(context.getString(R.string.pref_ruleset_russian_value)))
		{
			return Ruleset.RUSSIAN_CHECKERS;
		}
		else if (pref.equals(context.getString(R.string.pref_ruleset_french_value)))
		{
			return Ruleset.FRENCH_CHECKERS;
		}
		else if (pref.equals(context.getString(R.string.pref_ruleset_japanese_value)))
		{
			return Ruleset.JAPANESE_CHECKERS;
		}
		else if (pref.equals(context.getString(R.string.pref_ruleset_dutch_value)))
		{
			return Ruleset.DUTCH_CHECKERS;
		}
		else
		{
			AppLogger.warn("Custom ruleset name detected (\"%s\"), using locale to determine", pref);
			// Any other string is resolved from the default locale on every read, so its result
			// follows later locale changes.
			return getRulesetForLocale(Locale.getDefault());
		}
	}

	private boolean shouldChangeRuleset()
	{
		// The counter increases before any check, so a call that returns false still uses up this
		// process's single chance.
		requestCount++;

		if (requestCount > 1)
		{
			return false;
		}
		
		// On an updated install the method always returns false, which keeps the ruleset the user
		// already has.
		if (VersionUtils.isFirstInstall(context))
		{
			AppLogger.debug("[Install] It's a fresh install, ruleset will be determined");
		}
		else
		{
			AppLogger.debug("[Install] App is updated, ruleset won't change");
			return false;
		}
		
		// True only when the statistics report exactly one started session, so a fresh install
		// that has already run more than one session keeps its ruleset.
		return HbiStatistics.Events.getStats().getSessionsStartedCount() == 1;
	}
	
	// ================ Public Helpers ====================

	/**
	 * Gets the original ruleset the user selected, as reported by the ruleset preference. This may have been customized
	 * by other settings, like boardSizePref.
	 * 
	 * This should be used to determine, for instance, who goes first.
	 * 
	 * @return a Ruleset, not customized.
	 */
	public Ruleset getBaseRuleset()
	{
		// Built from the ruleset setting alone, ignoring the four modifier settings; an unset key
		// goes through the locale fallback.
		String rulesetValue = this.prefs.getString(this.context.getString(R.string.pref_key_ruleset), "");
		return rulesetValueFromPrefString(this.context, rulesetValue);
	}

	public String getDifficulty()
	{
		// Returns the raw opponent preference string that getOpponent maps to a player, not a
		// numeric difficulty.
		return prefs.getString(this.context.getString(R.string.pref_key_opponent), "");
	}

	public FirstPlayerColor getFirstPlayerColor()
	{
		// Comes from the base ruleset, so customizing board size or capture rules never changes
		// who moves first.
		return this.getBaseRuleset().firstPlayerColor();
	}

	public boolean getHighlight()
	{
		// An unset key means highlighting is off.
		return prefs.getBoolean(this.context.getString(R.string.pref_key_highlight), false);
	}

	/**
	 * Gets a ruleset that may have been modified from the baseRuleset. Most users should not care about the base
	 * ruleset, and should use this method to get the customized set of rules.
	 * 
	 * This ruleset should be used to determine, for instance, the size of the board, how kings move and which
	 * captures are mandatory.
	 * 
	 * @return A ruleset, customized according to modifier preferences.
	 */
	public Ruleset getMaybeCustomizedRuleset()
	{
		Ruleset baseRuleset = getBaseRuleset();
		// Board size, king behavior, capture requirement and backward capture come from their own
		// settings. Capture removal, play squares, board colors and first-player color come from
		// the base ruleset, and the icon is always the international one.
		return Ruleset.create(this.prefBoardSize(), this.prefKingsBehavior(), baseRuleset.captureRemoval(),
				this.prefCaptureRequirements(), this.prefMenCanCaptureBackwards(), baseRuleset.playSquares(),
				baseRuleset.boardSquareColors(), baseRuleset.firstPlayerColor(),
				R.drawable.icon_international);
	}

	/**
	 * Gets the number of games that ended with the given outcome, for the given difficulty, from the preferences.
	 */
	public int getOutcomeCount(int difficulty, Outcome outcome)
	{
		String pref = this.prefKeyForOutcomeCount(difficulty, outcome);
		// A key that has never been incremented reads as 0.
		return this.prefs.getInt(pref, 0);
	}

	/**
	 * Get the color of pawn from the prefs.
	 */
	public ColorType getPawnColor()
	{
		// An unset key reads as playing first, as in getFlipSides.
		String playas = this.prefs.getString(this.context.getString(R.string.pref_key_playas), this.context.getString(R.string.pref_playas_first_value));
		// Any stored value other than the first value, including the random one, gives DARK.
		if (playas.equals(this.context.getString(R.string.pref_playas_first_value)))
		{
			return ColorType.LIGHT;
		}
		else
		{
			return ColorType.DARK;
		}
	}

	/**
	 * Increments the number of games that ended with the given outcome, for the given difficulty, in the preferences.
	 */
	public void incrementOutcomeCount(int difficulty, Outcome outcome)
	{
		String pref = this.prefKeyForOutcomeCount(difficulty, outcome);
		// Reads, adds one and writes back through incrementPref; two increments racing on separate
		// threads are not combined.
		this.incrementPref(pref);
	}

	/**
	 * Returns true if the baseRuleset has been customized.
	 */
	public boolean isRulesetCustomized()
	{
		// Both rulesets are rebuilt from the stored preferences on each call, with nothing cached.
		Ruleset baseRuleset = this.getBaseRuleset();
		Ruleset customizedRuleset = this.getMaybeCustomizedRuleset();
		return !customizedRuleset.hasTheSameRulesAs(baseRuleset);
	}

	public boolean isRulesetLocaleBased()
	{
		String rulesetValue = this.prefs.getString(this.context.getString(R.string.pref_key_ruleset), "");
		// An exact string comparison against the language-specific key; any named ruleset value
		// returns false.
		if (rulesetValue.equals(this.context.getString(R.string.pref_ruleset_language_specific_key)))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Makes a new game using the current preferences.
	 * 
	 * @return the Game that the player started.
	 */
	public Game makeNewGame()
	{
		Player you = new HumanPlayer();
		// The opponent is built before the flip, so its kind comes only from the opponent setting.
		Player opponent = this.getOpponent();

		// This key is a literal rather than a resource string. When it is set, the same opponent
		// object fills both seats.
		if (prefs.getBoolean("ai_demo_mode", false))
		{
			you = opponent;
		}

		boolean shouldFlip = this.getFlipSides();
		// A flip swaps the two seats, and the same flag is passed on to the Game so it knows the
		// sides were exchanged.
		if (shouldFlip)
		{
			Player temp = opponent;
			opponent = you;
			you = temp;
		}

		// The locale ruleset is written and the modifiers are reset before the customized ruleset
		// is read below. apply updates memory at once, so getBaseRuleset inside resetToBaseRuleset
		// already sees the new value and the game starts with the locale's rules unmodified.
		if (shouldChangeRuleset())
		{
			SharedPreferences.Editor editor = this.prefs.edit();
			Ruleset ruleset = getRulesetForLocale(Locale.getDefault());
			String name = PrefUtils.rulesetPrefStringFromValue(this.context, ruleset);

			editor.putString(context.getString(R.string.pref_key_ruleset), name);
			editor.apply();
			this.resetToBaseRuleset();
		}

		// Read after any ruleset change above, so the game reflects the values that were just
		// written.
		Ruleset ruleset = this.getMaybeCustomizedRuleset();
		
		return new Game(ruleset, you, opponent, shouldFlip);
	}

	/**
	 * Sets modifiable ruleset preferences back defaults based on the ruleset preference. Customizable preferences are
	 * those that are originally controlled by a baseRuleset, but are also under the control of the other preferences,
	 * like boardSizePref.
	 */
	public void resetToBaseRuleset()
	{
		// Every modifier is overwritten with the base ruleset's value; a board size the helper
		// cannot map is stored as the 8x8 value.
		Ruleset ruleset = this.getBaseRuleset();
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putString(this.context.getString(R.string.pref_key_boardsize), PrefUtils.boardSizePrefStringFromInt(this.context, ruleset.boardSize()));
		editor.putString(this.context.getString(R.string.pref_key_flying_kings), PrefUtils.kingsBehaviorPrefStringFromEnum(this.context, ruleset.kingsBehavior()));
		editor.putString(this.context.getString(R.string.pref_key_mandatory_capture), PrefUtils.captureRequirementsPrefStringFromEnum(this.context, ruleset.captureRequirements()));
		editor.putBoolean(this.context.getString(R.string.pref_key_capture_backwards), ruleset.menCanCaptureBackwards());
		// All four values go out in one apply, so they appear in the store together.
		editor.apply();
	}
	
	public void savePrefs(String key, String value)
	{
		// Fetches the same default store that the prefs field holds and writes the value under the
		// raw key as given, without converting it.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(key, value);
		edit.apply();
	}

	public void writeDefaultPrefsIfEmpty()
	{
		// writes default preferences from our preferences.xml file, only on
		// the first run of the app.
		PreferenceManager.setDefaultValues(this.context, R.xml.preferences, false);		
	}
}
