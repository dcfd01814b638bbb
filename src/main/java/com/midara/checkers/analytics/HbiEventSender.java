/*
 * Turns game, menu, ad and launch actions into named events sent through the inherited logEvent,
 * each with a snapshot from PlayerStats. Every public method follows the same order: log the
 * event, write a debug line, then call the listener. HbiStatistics supplies that listener to write
 * the stats file, so each event also saves the current stats. Button methods translate enum values
 * into the string placed in one of two getStats parameters: HUD buttons use the first and menu
 * buttons the second. Events carry a value of 1, except gameFinished, which passes the game time.
 */
package com.midara.checkers.analytics;

import android.content.Context;

import app.logging.AppLogger;
import com.talmetec.hbi.HbiAnalytics;
import com.midara.checkers.util.ButtonHud;
import com.midara.checkers.util.ButtonMenu;
import com.midara.checkers.util.ButtonNewGame;
import com.midara.checkers.util.PlayerStats;

/**
 * Implemented methods for sending analytics events to HBI
 */
public class HbiEventSender extends HbiAnalytics {
    /**
     * The same object HbiStatistics loads and saves; every event reads its snapshot from it.
     */
    private PlayerStats stats;
    /**
     * Set once in the constructor and called after each event.
     */
    private EventSentListener eventSentListener;

    /**
     * Package-private: HbiStatistics builds it after its stats are loaded, and the GDPR flag is
     * passed on to HbiAnalytics.
     */
    HbiEventSender(Context context, boolean isGdprAccepted, PlayerStats stats, EventSentListener eventSentListener) {
        super(context, isGdprAccepted);
        this.eventSentListener = eventSentListener;
        this.stats = stats;
    }

    public void appResumed() {
        logEvent("launch", "resume", 1, stats.getStats());
        AppLogger.debug("[HBI] App resumed");
        eventSentListener.onEventSent();
    }

    public void bannerClicked() {
        logEvent("monetization", "banner", "mopub", "ad_clicked", 1, stats.getStats());
        AppLogger.debug("[HBI] Banner clicked");
        eventSentListener.onEventSent();
    }

    public void bannerDisplayed() {
        logEvent("monetization", "banner", "mopub", "ad_displayed", 1, stats.getStats());
        AppLogger.debug("[HBI] Banner displayed");
        eventSentListener.onEventSent();
    }

    public void buttonClicked(ButtonHud buttonHud) {
        // Starts as an empty string, unlike the null used by the completion methods, so any
        // ButtonHud value without a case still sends a value in the first slot.
        String eventParam1 = "";
        switch (buttonHud) {
            case Undo:
                eventParam1 = "undo";
                break;
            case NewGame:
                eventParam1 = "new_game";
                break;
            case Menu:
                eventParam1 = "menu";
                break;
            case Rules:
                eventParam1 = "rules";
                break;
        }

        // Undo, for example, is sent as button_clicked with "undo" in the first getStats slot and
        // null in the second.
        logEvent("hud", "button_clicked", 1, stats.getStats(eventParam1, null));
        AppLogger.debug("[HBI] Button clicked: %s", buttonHud);
        eventSentListener.onEventSent();
    }

    public void buttonCompleted(ButtonHud buttonHud) {
        // Passes null for the new-game choice, so it suits every HUD button except NewGame, whose
        // switch cannot take null.
        buttonCompleted(buttonHud, null);
    }

    public void buttonCompleted(ButtonHud buttonHud, ButtonNewGame buttonNewGame) {
        String eventParam1 = null;
        // buttonHud must be non-null; for NewGame, buttonNewGame must be non-null too, since a
        // switch on a null enum throws NullPointerException. Buttons other than NewGame and Rules
        // send null.
        if (buttonHud.equals(ButtonHud.NewGame)) {
            switch (buttonNewGame) {
                case NewGameOk:
                    eventParam1 = "new_game_ok";
                    break;
                case NewGameCancel:
                    eventParam1 = "new_game_cancel";
                    break;
                case NewGameSettings:
                    eventParam1 = "new_game_settings";
                    break;
            }
        } else if (buttonHud.equals(ButtonHud.Rules)) {
            // buttonCompleted(Rules) therefore logs button_completed with "back_clicked" in the
            // first slot.
            eventParam1 = "back_clicked";
        }
        logEvent("hud", "button_completed", 1, stats.getStats(eventParam1, null));
        AppLogger.debug("[HBI] Button completed: " + buttonHud + "/" + buttonNewGame);
        eventSentListener.onEventSent();
    }

    public void focusLost() {
        logEvent("gameplay", "focus_lost", 1, stats.getStats());
        AppLogger.debug("[HBI] Focus lost");
        eventSentListener.onEventSent();
    }

    public void gameFinished(int gameTime) {
        // The only event whose value is not 1; gameTime is passed through unchanged, in whatever
        // unit the caller counts.
        logEvent("gameplay", "game_finished", gameTime, stats.getStats());
        AppLogger.debug("[HBI] Game finished");
        eventSentListener.onEventSent();
    }

    public void gameStarted() {
        logEvent("gameplay", "game_started", 1, stats.getStats());
        AppLogger.debug("[HBI] Game started");
        eventSentListener.onEventSent();
    }

    public void gdprAccepted() {
        // Consent events use the form with an extra label, gdpr_accepted here.
        logEvent("launch", "gdpr", "gdpr_accepted", 1, stats.getStats());
        AppLogger.debug("[HBI] GDPR accepted");

        eventSentListener.onEventSent();
    }

    public void gdprDisplayed() {
        logEvent("launch", "gdpr", "gdpr_displayed", 1, stats.getStats());
        AppLogger.debug("[HBI] GDPR displayed");
        eventSentListener.onEventSent();
    }

    public void launch() {
        logEvent("launch", "launch", 1, stats.getStats());
        AppLogger.debug("[HBI] Launch");
        eventSentListener.onEventSent();
    }

    public void launchOpened() {
        logEvent("launch", "launch_opened", 1, stats.getStats());
        AppLogger.debug("[HBI] Launch opened");
        eventSentListener.onEventSent();
    }

    public void menuButtonClicked(ButtonMenu menuButton) {
        // Menu events fill the second getStats slot and leave the first null, the mirror of the
        // HUD methods.
        String eventParam2 = null;
        switch (menuButton) {
            case Settings:
                eventParam2 = "settings";
                break;
            case Statistics:
                eventParam2 = "statistics";
                break;
            case RateUs:
                eventParam2 = "rate_us";
                break;
            case InviteFriends:
                eventParam2 = "invite_friends";
                break;
            case Facebook:
                eventParam2 = "facebook";
                break;
            case FAQ:
                eventParam2 = "faq";
                break;
            case GDPR:
                eventParam2 = "gdpr";
                break;
            case Rules:
                eventParam2 = "rules";
                break;
        }
        logEvent("menu", "button_clicked", 1, stats.getStats(null, eventParam2));
        AppLogger.debug("[HBI] Menu button clicked: %s", menuButton);
        eventSentListener.onEventSent();
    }

    public void menuButtonCompleted(ButtonMenu menuButton) {
        String eventParam2 = null;
        // Only Settings, Statistics, GDPR and Rules report back_clicked; RateUs, InviteFriends,
        // Facebook and FAQ keep null, so their completion carries no second value.
        switch (menuButton) {
            case Settings:
                eventParam2 = "back_clicked";
                break;
            case Statistics:
                eventParam2 = "back_clicked";
                break;
            case RateUs:
                break;
            case InviteFriends:
                break;
            case Facebook:
                break;
            case FAQ:
                break;
            case GDPR:
                eventParam2 = "back_clicked";
                break;
            case Rules:
                eventParam2 = "back_clicked";
                break;
        }
        logEvent("menu", "button_completed", 1, stats.getStats(null, eventParam2));
        AppLogger.debug("[HBI] Menu button completed: %s", menuButton);
        eventSentListener.onEventSent();
    }

    public void rateUsClicked() {
        logEvent("menu", "rate_us", "rate_us_clicked", 1, stats.getStats());
        AppLogger.debug("[HBI] Rate Us clicked (thumb up)");
        eventSentListener.onEventSent();
    }

    public void rateUsDisplayed() {
        logEvent("menu", "rate_us", "rate_us_displayed", 1, stats.getStats());
        AppLogger.debug("[HBI] Rate Us displayed");
        // Called after logEvent, so this event's snapshot predates the change, and before the
        // listener, so the saved file includes it.
        stats.rateUsShown();
        eventSentListener.onEventSent();
    }

    public void rateUsLater() {
        logEvent("menu", "rate_us", "rate_us_later", 1, stats.getStats());
        AppLogger.debug("[HBI] Rate Us later");
        eventSentListener.onEventSent();
    }

    public void rateUsNever() {
        logEvent("menu", "rate_us", "rate_us_never", 1, stats.getStats());
        AppLogger.debug("[HBI] Rate Us never (thumb down)");
        eventSentListener.onEventSent();
    }

    public void rulesClicked() {
        logEvent("menu", "rules", "rules_clicked", 1, stats.getStats());
        AppLogger.debug("[HBI] Rules clicked");
        eventSentListener.onEventSent();
    }

    public void rulesClosed() {
        logEvent("menu", "rules", "rules_closed", 1, stats.getStats());
        AppLogger.debug("[HBI] Rules closed");
        eventSentListener.onEventSent();
    }

    public void rulesDisplayed() {
        logEvent("menu", "rules", "rules_displayed", 1, stats.getStats());
        AppLogger.debug("[HBI] Rules displayed");
        eventSentListener.onEventSent();
    }

    public void settingsChanged() {
        logEvent("settings", "settings_changed", 1, stats.getStats());
        AppLogger.debug("[HBI] Settings changed");
        eventSentListener.onEventSent();
    }

    public void splashVideoFinished() {
        // Splash and restart ad events share the same labels and differ only in the second
        // argument, splash versus restart.
        logEvent("monetization", "splash", "mopub", "video_finished", 1, stats.getStats());
        AppLogger.debug("[HBI] Splash video finished");
        eventSentListener.onEventSent();
    }

    public void splashVideoStarted() {
        logEvent("monetization", "splash", "mopub", "video_started", 1, stats.getStats());
        AppLogger.debug("[HBI] Splash video started");
        eventSentListener.onEventSent();
    }

    public void videoFinished() {
        logEvent("monetization", "restart", "mopub", "video_finished", 1, stats.getStats());
        AppLogger.debug("[HBI] Video finished");
        eventSentListener.onEventSent();
    }

    public void videoStarted() {
        logEvent("monetization", "restart", "mopub", "video_started", 1, stats.getStats());
        AppLogger.debug("[HBI] Video started");
        eventSentListener.onEventSent();
    }

    /**
     * Interface allowing user to perform action each time event has been logged
     */
    interface EventSentListener {
        /**
         * Invoked once at the end of every event method; HbiStatistics passes a lambda that calls
         * saveStatistics.
         */
        void onEventSent();
    }
}
