package com.midara.checkers.models.ai;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.midara.checkers.models.GameState;
import com.midara.checkers.models.Turn;

import java.io.Serializable;
import java.util.Random;

/** Picks a random turn from the set of legal turns every turn. */
class RandomMoveComputerPlayer extends ComputerPlayer implements Serializable {
  /** See {@link ComputerPlayer#forDifficulty(int)} for details. */
  RandomMoveComputerPlayer(int difficulty) {
    super(difficulty);
  }

  /**
   * Publishes a random legal turn.
   */
  private static class ThinkingTask extends ComputerPlayer.ThinkingTask {
    @Override protected Void doInBackground(GameState... gameStates) {
      GameState initialState = gameStates[0];
      ImmutableSet<Turn> legalTurns = initialState.legalTurns();
      // A fresh Random every turn. nextInt throws when there are no legal turns, so at least one
      // is expected. Iterables.get walks the set in iteration order.
      Turn selectedTurn = Iterables.get(legalTurns, new Random().nextInt(legalTurns.size()));
      // Published once; onPostExecute then waits out the minimum turn time before the turn is
      // taken.
      publishProgress(selectedTurn);
      return null;
    }
  }

  @Override protected ComputerPlayer.ThinkingTask getThinkingTask() {
    return new ThinkingTask();
  }
}
