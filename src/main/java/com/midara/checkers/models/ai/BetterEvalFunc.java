/*
 * Scores a game state from player one's side as a ratio of weighted piece totals, which eval wraps
 * in a Payoff. Each piece gets a base value, plus a bonus for rows advanced (men) or distance from
 * the nearest edge (kings), plus one point if it sits on any edge; the two side totals are then
 * compared.
 */
package com.midara.checkers.models.ai;

import com.midara.checkers.models.GameState;
import com.midara.checkers.models.Location;
import com.midara.checkers.models.PieceType;
import com.midara.checkers.models.Side;

import java.util.Map;

public class BetterEvalFunc implements EvaluationFunction {
  private static final int MAN_VALUE = 1000;
  private static final int KING_VALUE = 1400;
  private static final int MAN_ADVANCEMENT_BONUS = 2;
  private static final int KING_CENTRALITY_BONUS = 2;
  private static final int EDGE_SAFETY_BONUS = 1;

  private int distanceFromWest(Location location) {
    return location.x();
  }

  private int distanceFromSouth(Location location) {
    return location.y();
  }

  private int distanceFromNorth(Location location, int boardSize) {
    return boardSize - 1 - location.y();
  }

  private int distanceFromEast(Location location, int boardSize) {
    return boardSize - 1 - location.x();
  }

  private float evalForPlayer1(GameState state) {
    int totalPlayer1Score = 0;
    int totalPlayer2Score = 0;
    int boardSize = state.board().size();

    for (Map.Entry<Location, PieceType> entry : state.board().piecesByLocation().entrySet()) {
      Location position = entry.getKey();
      PieceType pieceType = entry.getValue();

      float scoreForPiece = pieceType.isKing() ? KING_VALUE : MAN_VALUE;

      if (pieceType.isKing()) {
        // A king's bonus uses the smallest of its four edge distances: on a board of size 8, a
        // king at (3,4) has distances 4, 3, 3 and 4, so min is 3 and the bonus is 6.
        int distanceToNearestEdge =
            Math.min(distanceFromSouth(position), distanceFromNorth(position, boardSize));
        distanceToNearestEdge = Math.min(distanceToNearestEdge, distanceFromWest(position));
        distanceToNearestEdge = Math.min(distanceToNearestEdge, distanceFromEast(position, boardSize));

        scoreForPiece += KING_CENTRALITY_BONUS * distanceToNearestEdge;
      } else {
        // Player one's men earn 2 per row above y=0 and player two's earn 2 per row below the top
        // row; pieces of Side.NONE match neither case and get no bonus.
        switch (pieceType.side()) {
          case PLAYER1:
            scoreForPiece += MAN_ADVANCEMENT_BONUS * distanceFromSouth(position);
            break;
          case PLAYER2:
            scoreForPiece += MAN_ADVANCEMENT_BONUS * distanceFromNorth(position, boardSize);
            break;
        }
      }

      // Edge safety bonus
      if (distanceFromSouth(position) == 0 || distanceFromNorth(position, boardSize) == 0
          || distanceFromWest(position) == 0 || distanceFromEast(position, boardSize) == 0) {

        scoreForPiece += EDGE_SAFETY_BONUS;
      }

      switch (pieceType.side()) {
        case PLAYER1:
          totalPlayer1Score += scoreForPiece;
          break;
        case PLAYER2:
          totalPlayer2Score += scoreForPiece;
          break;
      }
    }

    // A side with a zero total maps to an infinity, which also keeps zero out of the divisions
    // below; if both are zero, player one's check comes first and gives negative infinity.
    // Otherwise the larger total is divided by the smaller and negated when player two leads: 3000
    // against 2000 gives 1.5, 2000 against 3000 gives -1.5.
    if (totalPlayer1Score == 0) {
      return Float.NEGATIVE_INFINITY;
    } else if (totalPlayer2Score == 0) {
      return Float.POSITIVE_INFINITY;
    } else if (totalPlayer1Score == totalPlayer2Score) {
      return 0;
    } else if (totalPlayer1Score > totalPlayer2Score) {
      return (float) totalPlayer1Score / totalPlayer2Score;
    } else {
      return -((float) totalPlayer2Score / totalPlayer1Score);
    }
  }

  @Override
  public Payoff eval(GameState inputState) {
    return Payoff.create(Side.PLAYER1, evalForPlayer1(inputState));
  }
}
