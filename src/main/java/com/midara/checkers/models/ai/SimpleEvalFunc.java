/*
 * Scores a state for player one as a material difference: a man counts 1 and a king 2, summed per
 * side, and eval wraps player one's total minus player two's in a Payoff. For example, three men
 * and a king against four men give 5 - 4 = 1; Side.NONE pieces count for neither.
 */
package com.midara.checkers.models.ai;

import com.midara.checkers.models.GameState;
import com.midara.checkers.models.PieceType;
import com.midara.checkers.models.Side;

public class SimpleEvalFunc implements EvaluationFunction {
  private static final float MAN_VALUE = 1;
  private static final float KING_VALUE = 2;

  private float evalForPlayer1(GameState inputState) {
    float totalPlayer1Score = 0;
    float totalPlayer2Score = 0;

    for (PieceType pieceType : inputState.board().piecesByLocation().values()) {
      float scoreForPiece = pieceType.isKing() ? KING_VALUE : MAN_VALUE;

      switch (pieceType.side()) {
        case PLAYER1:
          totalPlayer1Score += scoreForPiece;
          break;
        case PLAYER2:
          totalPlayer2Score += scoreForPiece;
          break;
      }
    }

    return totalPlayer1Score - totalPlayer2Score;
  }

  @Override
  public Payoff eval(GameState inputState) {
    return Payoff.create(Side.PLAYER1, evalForPlayer1(inputState));
  }
}
