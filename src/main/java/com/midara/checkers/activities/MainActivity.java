/*
 * Hosts the checkers board screen: it builds or restores a Game, connects its human players and
 * listeners to the BoardView, and reacts to game changes and endings with titles, a thinking
 * spinner, draw offers, sounds, statistics and popups. onResume loads the saved game through
 * Persistence and keeps it only while it still needs confirmation, otherwise starting a fresh one
 * from preferences; onPause pauses play, copies the elapsed time into the game and saves it.
 * setGame is where a game becomes current: it detaches the previous game, restarts the seconds
 * counter and sets gameInitialized last. Until gameInitialized is set, onGameEnd and
 * maybeOfferDraw skip statistics, sounds and draw offers.
 */
package com.midara.checkers.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.ads.core.MoPubCore;
import com.talmetec.appsflyer.AppsFlyerTracker;
import com.appsflyer.AppsFlyerLib;
import com.midara.checkers.R;
import com.midara.checkers.analytics.HbiStatistics;
import com.midara.checkers.dialogs.NewGamePopUp;
import com.midara.checkers.dialogs.OkCancelPopUp;
import com.midara.checkers.dialogs.PopUp;
import com.midara.checkers.dialogs.PopUpListener;
import com.midara.checkers.dialogs.RulesPopUp;
import com.midara.checkers.models.Game;
import com.midara.checkers.models.GameState;
import com.midara.checkers.models.HumanPlayer;
import com.midara.checkers.models.Outcome;
import com.midara.checkers.models.Player;
import com.midara.checkers.models.Side;
import com.midara.checkers.models.Turn;
import com.midara.checkers.models.ai.ComputerPlayer;
import com.midara.checkers.models.rules.ColorType;
import com.midara.checkers.util.AdsUtils;
import com.midara.checkers.util.AudioUtils;
import com.midara.checkers.util.ButtonHud;
import com.midara.checkers.util.ButtonMenu;
import com.midara.checkers.util.ButtonNewGame;
import com.midara.checkers.util.Persistence;
import com.midara.checkers.util.PrefUtils;
import com.midara.checkers.util.SecondsCounter;
import com.midara.checkers.util.SessionUtils;
import com.midara.checkers.util.SocialUtils;
import com.midara.checkers.views.BoardView;

import app.logging.AppLogger;

import java.util.Locale;

/**
 * Receives change and end callbacks from the current Game, and rate-us popup callbacks so the
 * game-end dialog can follow that popup.
 */
public class MainActivity
    extends BaseActivity
    implements Game.ChangeListener, Game.EndListener, SocialUtils.OnRateUsClosedListener {

  /**
   * Minimum number of turns between two draw offers. Example: with the last offer at turn 12,
   * turns 12 to 20 are skipped and turn 21 is the earliest next offer.
   */
  private static final int DRAW_OFFER_COOLDOWN = 9;

  /**
   * Not set in this class; onResume reads it and clears it once it has offered a restart with the
   * new settings.
   */
  public static boolean settingsChanged = false;

  private MoPubCore moPubCore;
  private SecondsCounter secondsCounter;
  /**
   * Turn of the last draw offer, reset to 0 by setGame, so in a new game the first offer can come
   * at turn 9.
   */
  private int lastDrawOfferTurn;

  private Game game;
  private BoardView boardView;
  private AudioUtils audioUtils;
  private AdsUtils adsUtils;

  private ProgressBar progressThinking;
  /**
   * Latest new-game or game-end popup, kept so onPause can dismiss it.
   */
  private PopUp newGamePopup;

  /**
   * Remembered from onGameEnd so the rate-us callbacks can show the game-end dialog afterwards.
   */
  private Side winnerSide;
  private PrefUtils prefUtils;
  private boolean gameInitialized = false;

  @Override
  protected String getInitialTitle() {
    return getString(R.string.app_name);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_main;
  }

  @Override
  protected int getMenuId() {
    return R.menu.menu_main;
  }

  @Override
  protected boolean hasBackButton() {
    return false;
  }

  /**
   * When the resource flag turns the exit popup off, back behaves as usual and ends the session at
   * once; otherwise the session ends only after the user confirms.
   */
  @Override
  public void onBackPressed() {
    if (!getResources().getBoolean(R.bool.exit_show_popup)) {
      super.onBackPressed();
      SessionUtils.sessionEnded();

      return;
    }

    new AlertDialog.Builder(this)
        .setTitle(R.string.exit_popup_title)
        .setNegativeButton(R.string.exit_popup_no, null)
        .setPositiveButton(R.string.exit_popup_yes, (dialog, which) -> {
          // Calls BaseActivity's back handling rather than this override, so the dialog is not
          // shown again.
          MainActivity.super.onBackPressed();
          SessionUtils.sessionEnded();

          // Whole seconds since the session started, not the current game's clock.
          HbiStatistics.Events.getStats().setTimeInSession(HbiStatistics.Events.getStats().getSessionSeconds());
          // finishAffinity closes every activity of this task, and the ad core is torn down with
          // it.
          finishAffinity();
          moPubCore.destroy();
        })
        .show();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Created only for its effects; the instance is not kept.
    new HbiStatistics(this);

    // When consent is missing, the consent screen opens on top; onResume then returns early, so no
    // game is loaded until consent is given.
    if ((HbiStatistics.Events != null) && !HbiStatistics.Events.isGdprConsentAccepted()) {
      startActivity(new Intent(this, ConsentActivity.class));
    }

    prefUtils = new PrefUtils(this);
    audioUtils = new AudioUtils();
    adsUtils = new AdsUtils(this);

    boardView = findViewById(R.id.board);
    progressThinking = findViewById(R.id.progress_thinking);

    if (boardView != null) {
      boardView.setAudio(audioUtils);

      // Tapping the board while there is no game, or while the game waits for a restart, reopens
      // the new-game popup.
      boardView.setTouchListener(() -> {
        if ((game == null) || game.isWaitingForRestart()) {
          showNewGameDialog();
        }
      });

      // On an illegal move, shows the rules popup only when RulesPopUp allows it, logging its
      // display, settings click and close, and counting the display in the stats.
      boardView.setWrongMoveListener(() -> {
        if (!RulesPopUp.shouldBeShown()) {
          return;
        }

        HbiStatistics.Events.getSender().rulesDisplayed();
        new RulesPopUp()
            .setSettingsButtonListener(() -> {
              HbiStatistics.Events.getSender().rulesClicked();
              openRules("hud");
            })
            .setCloseButtonListener(() -> HbiStatistics.Events.getSender().rulesClosed())
            .show(this);

        HbiStatistics.Events.getStats().rulesPopupShown();
      });
    }

    moPubCore = MoPubCore.getInstance();

    // The ad core is initialised only when getInstance returns one.
    if (moPubCore != null) {
      moPubCore.init(this);
      moPubCore.onCreate(this);
    }

    AppsFlyerTracker.trackConsecutiveDay(this);

    if (toolbarViewModel != null) {
      toolbarViewModel.setupRulesButton((view) -> {
        HbiStatistics.Events.getSender().buttonClicked(ButtonHud.Rules);
        openRules("hud");
      }, prefUtils.getBaseRuleset());

      // Undo is reported as clicked even when undo() finds nothing to take back.
      toolbarViewModel.setupUndoButton((view) -> {
        undo();

        HbiStatistics.Events.getSender().buttonClicked(ButtonHud.Undo);
      });
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    moPubCore.destroy();
  }

  @Override
  public void onGameChanged(GameState state, Turn turn, GameState firstBatchedState) {
    if (game == null) {
      return;
    }

    // The options menu is refreshed on every change, but the title, spinner and draw offer below
    // are skipped while the board is still animating.
    invalidateOptionsMenu();

    if (boardView.isAnimating()) {
      return;
    }

    setTitle(getTitleForTurnOfSide(game.state().board().sideToPlay()));

    Player currentPlayer = game.currentPlayer();
    // The spinner shows only while the game is running and the player to move is a ComputerPlayer.
    progressThinking.setVisibility(!game.isGameOver() && (currentPlayer instanceof ComputerPlayer)
        ? View.VISIBLE : View.INVISIBLE);

    maybeOfferDraw();
  }

  @Override
  public void onGameEnd(Side winnerSide) {
    // The winner and the title are kept for any ending; statistics, sounds and dialogs need a
    // fully installed game.
    this.winnerSide = winnerSide;

    setTitle(getWinMessageForSide(winnerSide));

    if (secondsCounter != null) {
      secondsCounter.cancel();
    }

    if (!gameInitialized) {
      return;
    }

    recordGameOutcome(winnerSide);

    HbiStatistics.Events.getStats().gameFinished();
    // Elapsed time is sent in whole seconds; for example 125400 ms becomes 125.
    HbiStatistics.Events.getSender().gameFinished((int) (secondsCounter.currentElapsedMs() / 1000));

    // When the rate-us popup is shown, the game-end dialog waits for its callbacks, so the two
    // popups never stack.
    boolean popupShown = false;
    if (isComputerVsHumanGame()) {
      Outcome outcome = getOutcomeForUser(winnerSide);
      if (outcome != null) {
        switch (outcome) {
          // A draw is tracked, counted and sounded the same way as a win.
          case WIN:
          case DRAW:
            AppsFlyerLib.getInstance().trackEvent(this, "game_won", null);

            HbiStatistics.Events.getStats().gameWon();

            if (SocialUtils.shouldShowRateUsPopup()) {
              SocialUtils.rateAppPopup(this, this);

              popupShown = true;
            }

            audioUtils.playWinSound();
            break;
          case LOSE:
            AppsFlyerLib.getInstance().trackEvent(this, "game_lost", null);

            audioUtils.playLoseSound();
            break;
        }
      }
    } else {
      // With two humans or two computers there is no single user perspective, so the win sound
      // plays.
      audioUtils.playWinSound();
    }

    if (!popupShown) {
      showGameEndDialog(winnerSide);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Each menu action logs its button first and then performs it; other ids fall through to
    // BaseActivity.
    switch (item.getItemId()) {
      case R.id.action_settings:
        HbiStatistics.Events.getSender().buttonClicked(ButtonHud.Menu);
        openSettings();
        return true;

      case R.id.action_restart:
        HbiStatistics.Events.getSender().buttonClicked(ButtonHud.NewGame);
        showNewGameDialog();
        return true;

      case R.id.action_rate:
        HbiStatistics.Events.getSender().menuButtonClicked(ButtonMenu.RateUs);
        SocialUtils.rateApp(this);
        return true;

      case R.id.action_faq:
        HbiStatistics.Events.getSender().menuButtonClicked(ButtonMenu.FAQ);
        SocialUtils.openFaq(this);
        return true;

      case R.id.action_gdpr:
        HbiStatistics.Events.getSender().menuButtonClicked(ButtonMenu.GDPR);
        SocialUtils.showGdprConsent(this);
        return true;

      case R.id.action_rules:
        HbiStatistics.Events.getSender().menuButtonClicked(ButtonMenu.Rules);
        openRules("menu");
        return true;

      case R.id.action_facebook:
        HbiStatistics.Events.getSender().menuButtonClicked(ButtonMenu.Facebook);
        SocialUtils.openFacebookPage(this);
        return true;

      case R.id.action_invite:
        HbiStatistics.Events.getSender().menuButtonClicked(ButtonMenu.InviteFriends);
        SocialUtils.inviteFriends(this);
        return true;

      case R.id.action_stats:
        HbiStatistics.Events.getSender().menuButtonClicked(ButtonMenu.Statistics);
        startActivity(new Intent(this, StatsActivity.class));
        return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    super.onPause();
    audioUtils.release();

    if (game != null) {
      // Play is paused and the clock copied into the game before Persistence.save, so the stored
      // game resumes with its elapsed time.
      game.pausePlaying();
      game.setElapsedMs(secondsCounter.currentElapsedMs());
    }

    Persistence.save(this, game);

    if (secondsCounter != null) {
      secondsCounter.cancel();
    }

    // The popup is dismissed so it does not outlive the paused window; onResume shows a new one
    // when the game is waiting for restart.
    if (newGamePopup != null) {
      newGamePopup.dismiss();
    }
  }

  /**
   * Whatever the rating answer, the deferred game-end dialog appears next.
   */
  @Override
  public void onRateUsBad() {
    showGameEndDialog(winnerSide);
  }

  @Override
  public void onRateUsGood() {
    showGameEndDialog(winnerSide);
  }

  @Override
  public void onRateUsLater() {
    showGameEndDialog(winnerSide);
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Without consent nothing is set up; the consent screen opened in onCreate stays in front.
    if ((HbiStatistics.Events != null) && !HbiStatistics.Events.isGdprConsentAccepted()) {
      return;
    }

    prefUtils.writeDefaultPrefsIfEmpty();
    boardView.setHighlightSources(prefUtils.getHighlight());
    HbiStatistics.Events.saveStatistics(this);
    audioUtils.init(this);

    Game resumedGame = Persistence.load(this);
    // A saved game is resumed only if it is still running or waiting for restart; a missing or
    // finished save leads to a fresh game built from preferences.
    if (!shouldConfirmBeforeNewGame(resumedGame)) {
      startNewGame();
    } else {
      setGame(resumedGame);
    }

    toolbarViewModel.refreshRulesFlag(prefUtils.getBaseRuleset());

    if (moPubCore.getVideoStatus().isFinished()) {
      HbiStatistics.Events.getSender().videoFinished();
    }

    // After a settings change, a restart is offered only for a game worth keeping; post delays the
    // dialog until onResume has returned.
    if (settingsChanged && shouldConfirmBeforeNewGame(game)) {
      findViewById(R.id.main_activity).post(this::showSettingsChangedDialog);
      settingsChanged = false;
    } else if ((game == null) || game.isWaitingForRestart()) {
      findViewById(R.id.main_activity).post(this::showNewGameDialog);
    }
  }

  private boolean canUndo() {
    // Finished games cannot be undone, even when the game itself still holds history.
    return (game != null) && game.canUndo() && !game.isGameOver();
  }

  /**
   * Side.NONE means a draw; otherwise the result is seen from the human side, so it is meaningful
   * in human-vs-computer games. Returns null only when there is no game.
   */
  private Outcome getOutcomeForUser(Side winnerSide) {
    if (game == null) {
      return null;
    }

    if (winnerSide == Side.NONE) {
      return Outcome.DRAW;
    }

    return isSideHuman(winnerSide) ? Outcome.WIN : Outcome.LOSE;
  }

  /**
   * Human-vs-computer games label sides as you or the computer; other games label them by the
   * colour the ruleset gives that side, LIGHT as WHITE and DARK as BLACK. Null (no game, no side,
   * NONE or no colour) makes callers use their default text.
   */
  private PlayerLabel getPlayerLabel(Side side) {
    if ((game == null) || (side == null) || (side == Side.NONE)) {
      return null;
    }

    if (isComputerVsHumanGame()) {
      return isSideHuman(side) ? PlayerLabel.HUMAN : PlayerLabel.COMPUTER;
    }

    ColorType colorType =
        game.state().ruleset().firstPlayerColor().getSideColor(side);
    if (colorType == null) {
      return null;
    }

    switch (colorType) {
      case LIGHT:
        return PlayerLabel.WHITE;
      case DARK:
        return PlayerLabel.BLACK;
    }

    return null;
  }

  private String getTitleForTurnOfSide(Side side) {
    PlayerLabel playerLabel = getPlayerLabel(side);
    int messageId;
    if (playerLabel == null) {
      messageId = R.string.app_name;
    } else {
      switch (playerLabel) {
        case HUMAN:
          messageId = R.string.player_you_turn;
          break;
        case COMPUTER:
          messageId = R.string.player_computer_turn;
          break;
        case BLACK:
          messageId = R.string.player_black_turn;
          break;
        case WHITE:
          messageId = R.string.player_white_turn;
          break;
        default:
          messageId = R.string.app_name;
      }
    }

    return getString(messageId);
  }

  /**
   * A null label, which includes a NONE winner after a draw, gives the nobody-wins text.
   */
  private String getWinMessageForSide(Side side) {
    PlayerLabel playerLabel = getPlayerLabel(side);
    int messageId;
    if (playerLabel == null) {
      messageId = R.string.player_nobody_win;
    } else {
      switch (playerLabel) {
        case HUMAN:
          messageId = R.string.player_you_win;
          break;
        case COMPUTER:
          messageId = R.string.player_computer_win;
          break;
        case BLACK:
          messageId = R.string.player_black_win;
          break;
        case WHITE:
          messageId = R.string.player_white_win;
          break;
        default:
          messageId = R.string.player_nobody_win;
      }
    }

    return getString(messageId);
  }

  /**
   * True only when exactly one side is human; two humans or two computers give false.
   */
  private boolean isComputerVsHumanGame() {
    return (game != null) && (isSideHuman(Side.PLAYER1) != isSideHuman(Side.PLAYER2));
  }

  /**
   * A side counts as human whenever its player is not a ComputerPlayer, so any other Player type
   * counts as human.
   */
  private boolean isSideHuman(Side side) {
    if ((game == null) || (side == null)) {
      return false;
    }

    switch (side) {
      case PLAYER1:
        return !(game.getPlayer1() instanceof ComputerPlayer);
      case PLAYER2:
        return !(game.getPlayer2() instanceof ComputerPlayer);
      default:
        return false;
    }
  }

  /**
   * Offers a draw only after the cooldown, only on a human's turn and only when the game allows
   * it.
   */
  private void maybeOfferDraw() {
    if ((game == null) || !gameInitialized || (game.turnNumber() < (lastDrawOfferTurn + DRAW_OFFER_COOLDOWN))) {
      return;
    }

    if (!isSideHuman(game.state().board().sideToPlay())) {
      return;
    }

    if (!game.canOfferDraw()) {
      return;
    }

    // The turn is stored before the dialog opens, so later change callbacks within the cooldown do
    // not open more dialogs.
    lastDrawOfferTurn = game.turnNumber();
    // Accepting declares the draw on the game shown now, even if another game has been installed
    // since.
    Game currentGame = game;
    new AlertDialog.Builder(this)
        .setTitle(R.string.dialog_title_draw_offer)
        .setMessage(R.string.dialog_message_draw_offer)
        .setNegativeButton(R.string.action_reject_draw, null)
        .setPositiveButton(R.string.action_accept_draw, (dialog, which) -> currentGame.declareDraw())
        .setCancelable(false)
        .show();
  }

  private void openRules(String enteredFrom) {
    Intent rules = new Intent(this, RulesActivity.class);
    // RulesActivity reads this extra in onDestroy to report whether the toolbar or the menu opened
    // it.
    rules.putExtra("button", enteredFrom);
    startActivity(rules);
  }

  private void openSettings() {
    startActivity(new Intent(this, SettingsActivity.class));
  }

  /**
   * Counts the user's win, draw or loss per computer difficulty; other game types are not counted.
   */
  private void recordGameOutcome(Side winnerSide) {
    if (game == null) {
      return;
    }

    if (isComputerVsHumanGame()) {
      ComputerPlayer computerPlayer;
      Player player1 = game.getPlayer1();
      Player player2 = game.getPlayer2();
      if (player1 instanceof ComputerPlayer) {
        computerPlayer = (ComputerPlayer) player1;
      } else if (player2 instanceof ComputerPlayer) {
        computerPlayer = (ComputerPlayer) player2;
      } else {
        AppLogger.warn("Could not find the computer in a computerVsHuman game");
        return;
      }

      int difficulty = computerPlayer.getDifficulty();
      Outcome outcome = getOutcomeForUser(winnerSide);
      if (outcome == null) {
        return;
      }

      prefUtils.incrementOutcomeCount(difficulty, outcome);
    }
  }

  private void setGame(Game game) {
    // The flag stays false until the new game is fully connected, and stays false when null is
    // passed.
    gameInitialized = false;
    if (this.game != null) {
      // Clearing the old game's listeners stops it from calling back into this activity.
      this.game.clearListeners();
    }

    this.game = game;
    if (this.game == null) {
      return;
    }

    String difficulty = prefUtils.getDifficulty();
    HbiStatistics.Events.getStats().setDifficulty(difficulty);

    if (secondsCounter != null) {
      secondsCounter.cancel();
    }

    // The counter starts from the game's stored elapsed time, so a resumed game continues its
    // clock in the subtitle.
    secondsCounter = new SecondsCounter(this.game.getElapsedMs()) {
      @Override
      protected void secondsChanged(int seconds) {
        // Example: 125 seconds gives 2 minutes and 5 seconds, shown as 2:05.
        int minutes = seconds / 60;
        seconds -= (minutes * 60);

        setSubtitle(String.format(Locale.getDefault(), "%d:%02d", minutes, seconds));
      }
    };

    lastDrawOfferTurn = 0;

    // Human players get the board's delegate so their moves come from board input.
    Player player1 = this.game.getPlayer1();
    if (player1 instanceof HumanPlayer) {
      ((HumanPlayer) player1).setDelegate(boardView.getHumanPlayerDelegate());
    }

    Player player2 = this.game.getPlayer2();
    if (player2 instanceof HumanPlayer) {
      ((HumanPlayer) player2).setDelegate(boardView.getHumanPlayerDelegate());
    }

    boardView.setGame(this.game);
    this.game.addChangeListener(this);
    this.game.addEndListener(this);
    gameInitialized = true;
  }

  /**
   * A missing or finished game can be replaced without asking. A game waiting for restart counts
   * even though it is over, which is why that check comes before isGameOver.
   */
  private static boolean shouldConfirmBeforeNewGame(Game game) {
    if (game == null) {
      return false;
    }

    if (game.isWaitingForRestart()) {
      return true;
    }

    return !game.isGameOver();
  }

  private void showGameEndDialog(Side winnerSide) {
    // Marking the game as waiting for restart first means board taps and the next onResume bring
    // the new-game popup back if this one is closed without starting a game.
    waitForRestart();

    newGamePopup = new NewGamePopUp()
        .setListener(new PopUpListener() {
          @Override
          public void onDialogAbort() {}

          @Override
          public void onDialogOk() {
            tryShowInterstitialAndStartNewGame();
          }
        })
        .setTitle(getWinMessageForSide(winnerSide))
        .setMessage(getString(R.string.dialog_message_game_over));
    newGamePopup.show(this);

  }

  private void showNewGameDialog() {
    newGamePopup = new NewGamePopUp()
        .setListener(new PopUpListener() {
          @Override
          public void onDialogAbort() {
            HbiStatistics.Events.getSender().buttonCompleted(ButtonHud.NewGame, ButtonNewGame.NewGameCancel);
          }

          @Override
          public void onDialogOk() {
            HbiStatistics.Events.getSender().buttonCompleted(ButtonHud.NewGame, ButtonNewGame.NewGameOk);
            tryShowInterstitialAndStartNewGame();
          }
        });
    newGamePopup.show(this);
  }

  private void showSettingsChangedDialog() {
    new OkCancelPopUp()
        .setTitle(getString(R.string.popup_after_settings_changed_title))
        .setMessage(getString(R.string.popup_after_settings_changed_subtitle))
        .setAbortButtonText(getString(R.string.popup_after_settings_changed_abort))
        .setOkButtonText(getString(R.string.popup_after_settings_changed_restart))
        .setListener(new PopUpListener() {
          @Override
          public void onDialogAbort() {}

          @Override
          public void onDialogOk() {
            // OK starts at once when nothing needs keeping; otherwise it goes through the
            // interstitial path.
            if (!shouldConfirmBeforeNewGame(game)) {
              startNewGame();
            } else {
              tryShowInterstitialAndStartNewGame();
            }
          }
        })
        .show(this);
  }

  /**
   * Installs a game built from preferences, then logs the start and reports the updated
   * games-started count.
   */
  private void startNewGame() {
    setGame(prefUtils.makeNewGame());

    AppsFlyerLib.getInstance().trackEvent(this, "game_started", null);

    HbiStatistics.Events.getStats().gameStarted();
    HbiStatistics.Events.getSender().gameStarted();

    AppsFlyerTracker.trackGamesPlayed(this, HbiStatistics.Events.getStats().getGamesStarted());
  }

  private void tryShowInterstitialAndStartNewGame() {
    // The interstitial appears only when AdsUtils allows it, and is marked as shown; the new game
    // starts either way.
    if (adsUtils.canShowInterstitial()) {
      moPubCore.showInterstitial();
      adsUtils.interstitialShown();
    }

    startNewGame();
  }

  private void undo() {
    if (canUndo()) {
      // Against the computer, the computer's reply is taken back as well
      int turnsRequested = (!isComputerVsHumanGame() || (game.currentPlayer() instanceof ComputerPlayer)) ? 1 : 2;
      // Example: against the computer with the human to move, 2 turns are undone so it is the
      // human's move again; while the computer is to move, or between two humans, 1 turn is
      // undone.
      game.undo(turnsRequested);
    }
  }

  private void waitForRestart() {
    if (game == null) {
      return;
    }

    AppLogger.debug("[RESTART] Waiting for restart");
    // Called from showGameEndDialog, which puts the game into the state that onResume and the
    // board tap listener test with isWaitingForRestart.
    game.waitForRestart();
  }

  /**
   * HUMAN and COMPUTER are used in human-vs-computer games, BLACK and WHITE in all others.
   */
  private enum PlayerLabel {
    HUMAN,
    COMPUTER,
    BLACK,
    WHITE
  }
}
