package com.midara.checkers.models.ai;

import com.midara.checkers.models.GameState;

/**
 * Interface class for board state evaluation functions. Essentially this is the heuristic that
 * determines the strength of a player's position.
 */
public interface EvaluationFunction {
  /** Returns a payoff representing the value of the game state. */
  Payoff eval(GameState state);
}
