package com.midara.checkers.models.ai;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;

import com.google.common.collect.Iterables;
import com.midara.checkers.models.Game;
import com.midara.checkers.models.GameState;
import com.midara.checkers.models.Player;
import com.midara.checkers.models.Turn;

import java.io.Serializable;

/**
 * Captures the logic common to all computer players. Includes a facility to limit how long
 * the AI will spend deciding a move and how early it can make those moves.
 */
public abstract class ComputerPlayer implements Player, Serializable {

  /**
   * Background task that picks a turn for the computer player.
   * <p>
   * Implementations of this class will go off on their merry way once executed and spend as long as
   * they want before posting (via {@link #publishProgress}) a Turn instance that will be
   * used if they run out of time. Once the task is done calculating a final move
   * it will invoke {@link #onPostExecute(Void)} which will take suitable steps
   * to delay their decision until the proper amount of time has passed.
   */
  public static abstract class ThinkingTask extends AsyncTask<GameState, Turn, Void> {
    /**
     * Set to null once a turn is handed over or the task aborted; null means no further turn goes
     * out.
     */
    private Game.TurnCallback callback;
    /**
     * Starts as the fallback turn from setup (null when there was none) and is replaced by each
     * published turn.
     */
    private Turn bestTurn;
    private long earliestTime;
    /**
     * Set only when thinking ended before earliestTime.
     */
    private boolean finishedThinking = false;

    /**
     * Runs on the main thread; only the first turn of each publishProgress call is kept.
     */
    @Override protected final void onProgressUpdate(Turn... turns) {
      synchronized (this) {
        // Just keep a copy of the latest turn.
        this.bestTurn = turns[0];
      }
    }

    /**
     * Callback for when a task completes its move suggestion. Takes the turn right away if the
     * minimum delay has passed, otherwise leaves it to {@link #youCanMoveNow()}.
     * <p>
     * Gets called on the main thread.
     */
    @Override protected final void onPostExecute(Void unused) {
      // AsyncTask does not call this after cancel(); youMustMoveNow delivers the turn in that
      // case.
      synchronized (this) {
        if (canMoveNow()) {
          // The minimum delay has already passed.
          takeTurn();
        } else {
          // Not ready for prime time. Just mark that we're done thinking so that the next callback
          // from youCanMoveNow can fire away.
          this.finishedThinking = true;
        }
      }
    }

    /**
     * Delayed callback posted by {@link #setup} for when the minimum turn time has passed, so that
     * the computer player does not move too fast.
     */
    private void youCanMoveNow() {
      synchronized (this) {
        // If still thinking, onPostExecute takes the turn later unless youMustMoveNow comes first.
        if (finishedThinking) {
          takeTurn();
        }
      }
    }

    /**
     * Delayed callback for when the maximum turn time has passed. Stops thinking and takes the
     * best turn found so far.
     */
    private void youMustMoveNow() {
      synchronized (this) {
        // cancel(true) interrupts the background thread and makes isCancelled() true, which the
        // minimax search polls at every node.
        cancel(true);
        // A no-op when the turn was already taken, since the callback is null by then.
        takeTurn();
      }
    }

    private void abort() {
      synchronized (this) {
        // This is pretty much terminal. No further turns will be taken.
        callback = null;
        cancel(true);
      }
    }

    /**
     * Finalizes a turn with the callback if it hasn't already been called (denoted by the callback
     * being reset to null once takeTurn has called it).
     */
    private void takeTurn() {
      synchronized (this){
        if (callback != null) {
          // Passes null if no turn was ever set.
          callback.takeTurn(bestTurn);
          // Cleared after the call so a later timer or onPostExecute cannot take a second turn.
          callback = null;
        }
      }
    }

    /** Returns true once the minimum turn time has passed. */
    private boolean canMoveNow() {
      // uptimeMillis is the clock Handler.postAtTime uses, so this agrees with the youCanMoveNow
      // timer.
      return SystemClock.uptimeMillis() >= earliestTime;
    }

    /** Called right before the computer player actually executes an instance. */
    private void setup(Game.TurnCallback callback, Turn initialTurn) {
      // Must run before execute(), so the callback and fallback are in place before any progress
      // or completion arrives.
      this.callback = callback;
      this.bestTurn = initialTurn;

      // Setup early and late delays so the computer is not making moves too fast for a human to get
      // a hold of.
      long now = SystemClock.uptimeMillis();
      this.earliestTime = now + MIN_TURN_MILLIS;
      (new Handler()).postAtTime(new Runnable() {
        @Override public void run() {
          youCanMoveNow();
        }
      }, earliestTime);
      (new Handler()).postAtTime(new Runnable() {
        @Override public void run() {
          youMustMoveNow();
        }
      }, now + MAX_TURN_MILLIS);
    }
  }

  /** Time before which the player will not publish any turns it has decided on. */
  private static final long MIN_TURN_MILLIS = 500;

  /** Time after which the player must finish a turn one way or another. */
  private static final long MAX_TURN_MILLIS = 2000;

  /**
   * The player is serialized with its difficulty; task is transient, so after deserialization
   * abortTurn does nothing until the next yourTurn.
   */
  private final int difficulty;
  private transient ThinkingTask task;

  /**
   * Super constructor that can be used by subclasses to handle difficulty values. See
   * {@link #forDifficulty} for the specific details.
   */
  ComputerPlayer(int difficulty) {
    this.difficulty = difficulty;
  }

  /** Returns a new task that can do the calculations required for a task. */
  protected abstract ThinkingTask getThinkingTask();

  @Override public final void yourTurn(GameState state, Game.TurnCallback callback) {
    // Fall back to the first legal turn if nothing better is found in time.
    Turn firstTurn = Iterables.getFirst(state.legalTurns(), null);

    // A new task every turn, since an AsyncTask instance can be executed only once.
    task = getThinkingTask();
    task.setup(callback, firstTurn);
    task.execute(state);
  }

  @Override public void abortTurn() {
    if (task != null) {
      task.abort();
    }
  }

  public int getDifficulty() {
    return difficulty;
  }

  /**
   * Creates a computer player based on the given difficulty level. Higher values are logically
   * higher levels (more difficult) of play, and the algorithm used by the computer will be more
   * complex the higher its difficulty level.
   */
  public static ComputerPlayer forDifficulty(int difficulty) {
    // Zero and negative values also get the random player. Above 3 the depth of 1000 means the
    // search in practice stops at MAX_TURN_MILLIS.
    if (difficulty <= 1) {
      // Picks a random legal turn.
      return new RandomMoveComputerPlayer(difficulty);
    } else if (difficulty == 2) {
      // Minimax looking one turn ahead.
      return new MinimaxComputerPlayer(difficulty, 1);
    } else if (difficulty == 3) {
      // Minimax with a search depth of 2.
      return new MinimaxComputerPlayer(difficulty, 2);
    } else {
      // Computer player goes as deep as it can within its time constraints.
      return new MinimaxComputerPlayer(difficulty, 1000);
    }
  }
}
