package com.midara.checkers.models;

import java.io.Serializable;

/**
 * Type of a checkers piece: the side that owns it and whether it is a king.
 */
public abstract class PieceType implements Serializable {
  /**
   * create() always builds a new instance, so identity comparison against these constants fails
   * for equal types made elsewhere.
   */
  public static final PieceType PLAYER1_MAN = create(Side.PLAYER1, false);
  public static final PieceType PLAYER1_KING = create(Side.PLAYER1, true);
  public static final PieceType PLAYER2_MAN = create(Side.PLAYER2, false);
  public static final PieceType PLAYER2_KING = create(Side.PLAYER2, true);

  public static PieceType create(
      Side side,
      boolean isKing) {
    return new AutoValue_PieceType(side, isKing);
  }

  /** Returns the side that owns this piece. */
  public abstract Side side();

  /** Returns true if this piece is a king. */
  public abstract boolean isKing();

  /**
   * Returns a crowned piece type of the same side.
   */
  public final PieceType crowned() {
    // Also accepted on a king; the side is always kept.
    return PieceType.create(side(), true);
  }
}
