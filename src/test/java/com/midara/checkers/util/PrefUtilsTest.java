/*
 * Checks how PrefUtils turns the default shared preferences into game settings: the base ruleset,
 * named or taken from the locale, the modifiers that customise it, the side the player plays as,
 * and the reset back to the base ruleset's own values. Tests write preference strings taken from
 * the app's resources through put, then read them through a PrefUtils built on the same context.
 * offered passes every value a settings list offers through a reader and collects the results.
 * Each test starts on a fresh process, and the default locale, which some tests change, is
 * restored after each.
 */
package com.midara.checkers.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.midara.checkers.AppHost;
import com.midara.checkers.R;
import com.midara.checkers.models.rules.CaptureRequirements;
import com.midara.checkers.models.rules.ColorType;
import com.midara.checkers.models.rules.KingsBehavior;
import com.midara.checkers.models.rules.PlaySquares;
import com.midara.checkers.models.rules.Ruleset;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.function.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PrefUtilsTest {

    /**
     * Captured when the test object is built, before any test changes the default, so
     * restoreLocale can put it back.
     */
    private final Locale locale = Locale.getDefault();
    private Context context;
    private SharedPreferences prefs;
    private PrefUtils utils;

    @Before
    public void setUp() {
        AppHost.newProcess();
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        utils = new PrefUtils(context);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private void put(int key, int value) {
        // commit writes synchronously, so utils sees the value at once.
        prefs.edit().putString(context.getString(key), context.getString(value)).commit();
    }

    private String get(int key) {
        // Reads null when nothing is stored, so a missing key shows as null rather than as a
        // default.
        return prefs.getString(context.getString(key), null);
    }

    /** What each value offered by the settings screen reads as. */
    private Set<Object> offered(int key, int values, Function<PrefUtils, Object> read) {
        // A set, so offered values that read the same count once and the size counts distinct
        // results.
        Set<Object> seen = new HashSet<>();
        for (String value : context.getResources().getStringArray(values)) {
            prefs.edit().putString(context.getString(key), value).commit();
            seen.add(read.apply(utils));
        }
        return seen;
    }

    @Test
    public void everyOfferedValueIsUnderstood() {
        // Under a locale of no ruleset the locale key reads as International, so a name read as
        // unknown would leave fewer than 14 rulesets.
        Locale.setDefault(Locale.forLanguageTag("sv-SE"));
        assertEquals(14, offered(R.string.pref_key_ruleset, R.array.pref_ruleset_values, PrefUtils::getBaseRuleset).size());
        // The offered board sizes read as even sides from 4 to 12.
        assertEquals(new HashSet<Object>(Arrays.asList(4, 6, 8, 10, 12)), offered(R.string.pref_key_boardsize,
                R.array.pref_boardsize_values, u -> u.getMaybeCustomizedRuleset().boardSize()));
        // Every capture requirement and every king behaviour can be reached from some offered
        // value.
        assertEquals(new HashSet<Object>(EnumSet.allOf(CaptureRequirements.class)), offered(R.string.pref_key_mandatory_capture,
                R.array.pref_mandatory_capture_values, u -> u.getMaybeCustomizedRuleset().captureRequirements()));
        assertEquals(new HashSet<Object>(EnumSet.allOf(KingsBehavior.class)), offered(R.string.pref_key_flying_kings,
                R.array.pref_flying_kings_values, u -> u.getMaybeCustomizedRuleset().kingsBehavior()));
    }

    /** Before play-as is stored, the new-game dialog reads it as playing first, as new games do. */
    @Test
    public void pawnColorBeforeAnyChoice() {
        assertEquals(ColorType.LIGHT, utils.getPawnColor());
        // Storing the play-second value turns the colour to DARK.
        put(R.string.pref_key_playas, R.string.pref_playas_second_value);
        assertEquals(ColorType.DARK, utils.getPawnColor());
    }

    @Test
    public void modifiersCustomizeTheBaseRulesetUntilReset() {
        // Spanish draughts as the base, with four modifiers set over it.
        put(R.string.pref_key_ruleset, R.string.pref_ruleset_spanish_value);
        put(R.string.pref_key_boardsize, R.string.pref_boardsize_10x10);
        put(R.string.pref_key_flying_kings, R.string.pref_flying_kings_limited_value);
        put(R.string.pref_key_mandatory_capture, R.string.pref_mandatory_capture_max_pieces_kings_value);
        prefs.edit().putBoolean(context.getString(R.string.pref_key_capture_backwards), true).commit();

        // Board size, king and capture rules and backwards capture come from the modifiers, while
        // the play squares, which no modifier sets, stay Spanish.
        Ruleset rules = utils.getMaybeCustomizedRuleset();
        assertEquals(10, rules.boardSize());
        assertEquals(KingsBehavior.FLYING_STOP_IMMEDIATELY_AFTER_CAPTURE, rules.kingsBehavior());
        assertEquals(CaptureRequirements.MANDATORY_MAX_PIECES_THEN_MAX_KINGS, rules.captureRequirements());
        assertTrue(rules.menCanCaptureBackwards());
        assertEquals(PlaySquares.DIAGONAL_NEAR_RIGHT_SINGLE_CORNER, rules.playSquares());
        // The base ruleset ignores the modifiers.
        assertEquals(Ruleset.SPANISH_DRAUGHTS, utils.getBaseRuleset());
        assertTrue(utils.isRulesetCustomized());

        // Reset writes the base's own values into the modifier keys: for Spanish that is 8x8,
        // unlimited flying kings, mandatory capture of the most pieces and no backwards capture
        // for men.
        utils.resetToBaseRuleset();
        assertFalse(utils.isRulesetCustomized());
        assertEquals(context.getString(R.string.pref_boardsize_8x8), get(R.string.pref_key_boardsize));
        assertEquals(context.getString(R.string.pref_flying_kings_unlimited_value), get(R.string.pref_key_flying_kings));
        assertEquals(context.getString(R.string.pref_mandatory_capture_max_pieces_value), get(R.string.pref_key_mandatory_capture));
        // The read defaults to true, so passing shows that false is stored.
        assertFalse(prefs.getBoolean(context.getString(R.string.pref_key_capture_backwards), true));

        // Unknown values fall back to 8x8, mandatory capture of any choice, kings that don't fly.
        prefs.edit().putString(context.getString(R.string.pref_key_boardsize), "9x9")
                .putString(context.getString(R.string.pref_key_flying_kings), "always")
                .putString(context.getString(R.string.pref_key_mandatory_capture), "never").commit();
        rules = utils.getMaybeCustomizedRuleset();
        assertEquals(8, rules.boardSize());
        assertEquals(KingsBehavior.NOT_FLYING, rules.kingsBehavior());
        assertEquals(CaptureRequirements.MANDATORY_CHOOSE_ANY, rules.captureRequirements());
    }

    @Test
    public void rulesetNamesAndTheLocaleKey() {
        // A plain ruleset name is not locale based.
        put(R.string.pref_key_ruleset, R.string.pref_ruleset_turkish_value);
        assertEquals(Ruleset.TURKISH_DRAUGHTS, utils.getBaseRuleset());
        assertFalse(utils.isRulesetLocaleBased());

        // With the language-specific key, each read follows Locale.getDefault, so the loop below
        // changes the result without rewriting the preference.
        put(R.string.pref_key_ruleset, R.string.pref_ruleset_language_specific_key);
        assertTrue(utils.isRulesetLocaleBased());
        // Portuguese and English are split by country and German is matched by language alone;
        // Swedish, with no ruleset of its own, reads as International.
        Object[][] cases = {
                {"pt-BR", Ruleset.BRAZILIAN_CHECKERS}, {"pt-PT", Ruleset.PORTUGUESE_CHECKERS},
                {"en-GB", Ruleset.BRITISH_CHECKERS}, {"en-US", Ruleset.AMERICAN_CHECKERS},
                {"de", Ruleset.GERMAN_CHECKERS}, {"sv-SE", Ruleset.INTERNATIONAL_CHECKERS},
        };
        for (Object[] c : cases) {
            Locale.setDefault(Locale.forLanguageTag((String) c[0]));
            // The tag is the assertion message, so a failure names the locale.
            assertEquals((String) c[0], c[1], utils.getBaseRuleset());
        }
    }
}
