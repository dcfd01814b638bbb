package com.midara.checkers.models;

import com.google.common.collect.ImmutableList;

import java.io.Serializable;
import java.util.Locale;

/**
 * A move in a game.  Note that a move can represent movement in any direction.
 */
public abstract class Move implements Serializable {
  public static Move create(int dx, int dy, boolean isCapture) {
    return new AutoValue_Move(dx, dy, isCapture);
  }

  /** Column difference from starting location. */
  public abstract int dx();

  /** Row difference from starting location. */
  public abstract int dy();

  /**
   * True if this move captures a piece.
   */
  public abstract boolean isCapture();

  /** How many spaces does the move go. */
  private int distance() {
    // Counts steps along the longer axis: (3,-1) gives 3, (0,0) gives 0.
    return Math.max(Math.abs(dx()), Math.abs(dy()));
  }

  /** Used to turn a move into a unit move. */
  private static int signum(int val) {
    if (val < 0) {
      return -1;
    } else if (val > 0) {
      return 1;
    } else {
      return 0;
    }
  }

  /**
   * Returns the smallest move with the same direction and capturing flag as this move.
   * In other words, returns a move that is only one step in the direction of this move.
   * <p>
   * For example, a move of (2, 2) would return a move of (1, 1) when unitMove() is called. A move
   * of (-2, -1) would return (-1, -1). A move of (0, 0) would return (0, 0). A move of (1, -1) would
   * return (1, -1). A move of (-5, 4) would return (-1, 1).
   */
  private Move unitMove() {
    return Move.create(signum(dx()), signum(dy()), isCapture());
  }

  /** Return a new move with a modified capture flag. */
  public final Move withCapture(boolean isCapture) {
    return Move.create(dx(), dy(), isCapture);
  }

  /**
   * Returns the partial moves, one unit step longer each, that reach the squares strictly between
   * the start and the end of this move. The full move itself is not included.
   */
  protected ImmutableList<Move> intermediateMoves() {
    // For (3,3): distance 3, unit (1,1), giving [1,1] and [2,2]. Moves of distance 0 or 1 give an
    // empty list.
    int numMoves = distance();
    Move unitMove = unitMove();
    ImmutableList.Builder<Move> builder = ImmutableList.builder();
    for (int i = 1; i < numMoves; i++) {
      builder.add(unitMove.times(i));
    }
    return builder.build();
  }

  /** Returns a move scaled by the given integer factor. */
  public final Move times(int multiplier) {
    // Keeps the capture flag; a negative multiplier reverses the direction.
    return Move.create(multiplier * dx(), multiplier * dy(), isCapture());
  }

  /**
   * True if this move is direction-wise the exact opposite of the given move. For example, (2, 2)
   * is the opposite of (-1, -1) and the opposite of (-2, -2). However, (1, -1) is NOT the opposite
   * of (0, -5).
   */
  public final boolean isInOppositeDirection(Move rhs) {
    Move unit1 = unitMove();
    Move unit2 = rhs.unitMove();
    // Only directions are compared, not lengths. A zero axis cancels only against another zero
    // axis, so (0,0) counts as opposite to itself alone.
    boolean xOpposite = unit1.dx() + unit2.dx() == 0;
    boolean yOpposite = unit1.dy() + unit2.dy() == 0;
    // Both axes have to cancel out.
    return xOpposite && yOpposite;
  }

  /**
   * Returns the locations strictly between begin and the end of this move. It is empty for a move
   * of a single space.
   */
  public final ImmutableList<Location> jumpedLocations(Location begin) {
    ImmutableList.Builder<Location> builder = ImmutableList.builder();
    for (Move move : intermediateMoves()) {
      // Each partial move is added to begin, not chained: from (0,0), [1,1] and [2,2] give (1,1)
      // and (2,2).
      builder.add(begin.plusMove(move));
    }
    return builder.build();
  }

  @Override public final String toString() {
    // Square brackets keep a move apart from a Location, which prints with parentheses.
    return String.format(Locale.US, "[%d,%d]", dx(), dy());
  }
}
