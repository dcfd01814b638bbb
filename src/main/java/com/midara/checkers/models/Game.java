/*
 * Runs one game: keeps a stack of GameStates with the newest on top, hands the turn to the Player
 * whose side is to play, and tells listeners about changes and the result. Control goes
 * resumePlaying to player.yourTurn with a TurnCallback, then takeTurn to turnCallbackCalled, which
 * checks the callback, applies the turn, pauses, pushes the new state and notifies change
 * listeners; resumePlaying must be called again to hand over the next turn. pausePlaying aborts
 * the pending turn and drops the callback. Listeners and the callback are transient, so after
 * deserialization listeners must be added again.
 */
package com.midara.checkers.models;

import com.midara.checkers.models.rules.Ruleset;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class Game implements Serializable {

  /**
   * A declared draw ends the game whatever the board shows; undo does not clear it.
   */
  private boolean declaredDrawn = false;

  private long elapsedMs = 0;

  private transient List<ChangeListener> changeListeners = null;

  private transient List<EndListener> endListeners = null;

  private final boolean flipBoard;

  private final Player player1;
  private final Player player2;

  /**
   * Top is the current state and bottom the initial one, so its size minus one is the turn number.
   */
  private Deque<GameState> states;
  private transient TurnCallback currentCallback;
  private boolean waitingForRestart;

  public Game(Ruleset ruleset, Player player1, Player player2, boolean flipBoard) {
    this.player1 = player1;
    this.player2 = player2;
    this.flipBoard = flipBoard;

    states = new ArrayDeque<>();
    states.push(GameState.create(ruleset, ruleset.initialState()));
    waitingForRestart = false;
  }

  /**
   * Created lazily because transient lists are null after deserialization.
   */
  private List<ChangeListener> changeListeners() {
    if (changeListeners == null) {
      changeListeners = new ArrayList<>();
    }
    return changeListeners;
  }

  private List<EndListener> endListeners() {
    if (endListeners == null) {
      endListeners = new ArrayList<>();
    }
    return endListeners;
  }

  private void notifyChangeListeners(GameState previousState, Turn previousTurn, GameState state) {
    for (ChangeListener cl : changeListeners()) {
      cl.onGameChanged(previousState, previousTurn, state);
    }
  }

  /**
   * Nulling the list after notifying means each registered end listener fires once; a later call
   * to endListeners() starts a fresh empty list.
   */
  private void notifyEndListeners(Side winner) {
    for (EndListener el : endListeners()) {
      el.onGameEnd(winner);
    }

    // The game is over; don't try to call these anymore.
    endListeners = null;
  }

  private void turnCallbackCalled(TurnCallback callback, Turn turn) {
    // Only the callback handed out by the latest resumePlaying is accepted; one kept from before
    // pausePlaying throws IllegalTurnException.
    if (callback != currentCallback) {
      throw new IllegalTurnException("It's not your turn!");
    }

    GameState prevState = state();
    GameState state = state().applyTurnIfLegal(turn);

    // Dropping the callback before pushing stops the same callback from submitting a second turn;
    // note pausePlaying also calls abortTurn on the player who just moved.
    pausePlaying();

    states.push(state);
    notifyChangeListeners(prevState, turn, state);
  }

  public void addChangeListener(ChangeListener listener) {
    if (!changeListeners().contains(listener)) {
      changeListeners().add(listener);
    }
    // A new listener is synced at once with the current state, passing null as the previous state
    // and turn.
    listener.onGameChanged(null, null, state());
  }

  public void addEndListener(EndListener listener) {
    if (!endListeners().contains(listener)) {
      endListeners().add(listener);
    }
    // A listener added after the game ended gets the result immediately and also stays registered.
    if (isGameOver()) {
      listener.onGameEnd(getWinner());
    }
  }

  /**
   * The count includes the current state itself, so a draw can be offered only if that position
   * occurred earlier too: history A, B, A gives 2 matches.
   */
  public boolean canOfferDraw() {
    if (isGameOver()) return false;
    GameState current = states.peek();
    int matches = 0;

    for (GameState s : states) {
      if (s.equals(current)) matches++;
    }

    return matches >= 2;
  }

  public boolean canUndo() {
    return states.size() > 1;
  }

  public void clearListeners() {
    changeListeners = null;
    endListeners = null;
  }

  public Player currentPlayer() {
    switch (state().board().sideToPlay()) {
      case NONE:
        return null;
      case PLAYER1:
        return player1;
      case PLAYER2:
        return player2;
    }
    // Reached only for a Side value not handled above.
    return null;
  }

  /**
   * Pausing and resuming around the flag makes resumePlaying see the game as over: it skips
   * yourTurn and fires the end listeners with Side.NONE.
   */
  public void declareDraw() {
    pausePlaying();

    declaredDrawn = true;

    resumePlaying();
  }

  public long getElapsedMs() {
    return elapsedMs;
  }

  public boolean getFlipBoard() {
    return flipBoard;
  }

  public Player getPlayer1() {
    return player1;
  }

  public Player getPlayer2() {
    return player2;
  }

  /**
   * A declared draw takes precedence over the board; otherwise a winner exists only when the board
   * state is terminal.
   */
  public Side getWinner() {
    if (declaredDrawn) {
      return Side.NONE;
    }
    if (state().isGameOver()) {
      return state().winnerSide();
    }
    return Side.NONE;
  }

  public boolean isGameOver() {
    return declaredDrawn || state().isGameOver();
  }

  public boolean isInInitialState() {
    return states.size() == 1;
  }

  public boolean isWaitingForRestart() {
    return waitingForRestart;
  }

  public void pausePlaying() {
    // Does nothing when no turn is pending.
    if (currentCallback == null) return;

    Player player = currentCallback.getPlayer();
    player.abortTurn();
    currentCallback = null;
  }

  public void removeChangeListener(ChangeListener listener) {
    changeListeners().remove(listener);
  }

  public void resumePlaying() {
    // Does nothing while a callback is outstanding. When the game is over a callback is still
    // created but yourTurn is not called; change listeners always get a sync with null previous
    // state and turn.
    if (currentCallback != null) return;

    Player player = currentPlayer();
    if (player != null) {
      currentCallback = new TurnCallback(this, player);
      if (!isGameOver()) {
        player.yourTurn(state(), currentCallback);
      }
    }

    notifyChangeListeners(null, null, state());
    if (isGameOver()) {
      notifyEndListeners(getWinner());
    }
  }

  public void setElapsedMs(long elapsedMs) {
    this.elapsedMs = elapsedMs;
  }

  public GameState state() {
    return states.peek();
  }

  public int turnNumber() {
    return states.size() - 1;
  }

  /**
   * Pops up to turns states but never the initial one: with 3 states, undo(5) leaves 1. Listeners
   * get the old top and the new top with a null turn, and play stays paused until resumePlaying.
   */
  public void undo(int turns) {
    if (canUndo()) {
      pausePlaying();

      GameState oldState = state();
      for (int i = 0; i < turns; i++) {
        if (states.size() > 1) {
          states.pop();
        }
      }

      notifyChangeListeners(oldState, null, state());
    }
  }

  public void waitForRestart() {
    waitingForRestart = true;
  }

  public interface EndListener {
    void onGameEnd(Side winner);
  }

  public interface ChangeListener {
    void onGameChanged(GameState previousState, Turn previousTurn, GameState state);
  }

  /**
   * Handed to one player per turn; Game checks it by identity, so holding an old callback does not
   * allow another move.
   */
  public static class TurnCallback {
    private final Game game;
    private final Player player;

    private TurnCallback(Game game, Player player) {
      this.game = game;
      this.player = player;
    }

    private Player getPlayer() {
      return player;
    }

    public void takeTurn(Turn turn) {
      game.turnCallbackCalled(this, turn);
    }
  }
}
