package com.midara.checkers.models.ai;

import app.logging.AppLogger;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.midara.checkers.models.GameState;
import com.midara.checkers.models.Side;
import com.midara.checkers.models.Turn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CancellationException;

/**
 * Computer player that implements the good ole fashioned game tree / minimax algorithms to find
 * move with the best future payoff given a tree of moves at each branch.
 */
class MinimaxComputerPlayer extends ComputerPlayer implements Serializable {
  /** Implements the minimax algorithm.  Used by all the minimax players. */
  private static class ThinkingTask extends ComputerPlayer.ThinkingTask {
    /**
     * Gives raw values from PLAYER1's view, which Payoff keeps as they are.
     */
    private final EvaluationFunction evalFunc = new BetterEvalFunc();
    /**
     * Picks among equally scored turns, so play varies between games.
     */
    private final Random random = new Random();
    private final int depthLimit;

    private ThinkingTask(int depthLimit) {
      this.depthLimit = depthLimit;
    }

    @Override
    protected Void doInBackground(GameState... gameStates) {
      GameState initialState = gameStates[0];
      ImmutableSet<Turn> legalTurns = initialState.legalTurns();
      if (legalTurns.size() == 1) {
        // No need to think if there's only one legal turn.
        publishProgress(Iterables.getOnlyElement(legalTurns));
      } else {
        // Keep increasing depth until we run out of time
        int depthReached = 0;
        try {
          // Iterative deepening: each finished depth publishes its pick, so a cancel midway
          // through a depth leaves the previous depth's turn.
          for (int depth = 1; depth <= this.depthLimit; depth++) {
            publishProgress(bestTurn(depth, initialState));
            // Updated only after a depth finishes and its pick is published.
            depthReached = depth;
          }
        } catch (CancellationException e) {
          // Out of time; the last published turn stands.
        } finally {
          // Log the deepest search that was completed
          AppLogger.log("Depth reached: %d", depthReached);
        }
      }
      return null;
    }

    /**
     * Depth counts turns by either side: depth 2 scores our turn and the opponent's reply, then
     * evaluates.
     */
    private Turn bestTurn(int depth, GameState initialState) {
      Side player = initialState.board().sideToPlay();
      Payoff highestPayoff = Payoff.create(player, Float.NEGATIVE_INFINITY);
      List<Turn> bestTurns = new ArrayList<>();
      // Check the payoff for all legal turns
      Iterable<Turn> legalTurns = initialState.legalTurns();
      // Keep track of all the turns with the greatest payoff
      for (Turn turn : legalTurns) {
        Payoff payoff = eval(depth - 1, initialState.applyTurnIfLegal(turn));
        float payoffValue = payoff.valueFor(player);
        float currentBestValue = highestPayoff.valueFor(player);
        if (payoffValue > currentBestValue) {
          bestTurns.clear();
          highestPayoff = payoff;
        }
        // Compared against the best found before this turn, so after a strict gain the turn is
        // added to the list just cleared, and ties accumulate. The first turn always passes, even
        // at negative infinity, so the list is non-empty whenever any legal turn exists.
        if (payoffValue >= currentBestValue) {
          bestTurns.add(turn);
        }
      }
      return bestTurns.get(random.nextInt(bestTurns.size()));
    }

    private Payoff eval(int depth, GameState current) {
      // Polled at every node so cancel(true) ends the search promptly; the exception unwinds to
      // doInBackground.
      if (isCancelled()) {
        throw new CancellationException();
      }
      Side player = current.board().sideToPlay();
      if (depth <= 0) {
        return evalFunc.eval(current);
      }

      // Recursively find the best payoff for the side to play
      Payoff bestPayoff = Payoff.create(player, Float.NEGATIVE_INFINITY);
      Iterable<Turn> legalTurns = current.legalTurns();
      for (Turn turn : legalTurns) {
        Payoff payoff = eval(depth - 1, current.applyTurnIfLegal(turn));
        // Payoff holds one PLAYER1-based value, so each level maximizing for its own side yields
        // minimax. Strict > keeps the first of equal payoffs.
        if (payoff.valueFor(player) > bestPayoff.valueFor(player)) {
          bestPayoff = payoff;
        }
      }
      return bestPayoff;
    }
  }

  private final int depthLimit;

  /** See {@link ComputerPlayer#forDifficulty(int)} for details. */
  MinimaxComputerPlayer(int difficulty, int depthLimit) {
    super(difficulty);
    this.depthLimit = depthLimit;
  }

  @Override
  protected ComputerPlayer.ThinkingTask getThinkingTask() {
    return new ThinkingTask(depthLimit);
  }
}
