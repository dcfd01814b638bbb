/*
 * Holds a single float payoff, as seen by player one, with value equality. equals compares float
 * bit patterns, so NaN equals NaN while 0.0 and -0.0 differ, and hashCode mixes the same bits,
 * keeping the two consistent.
 */
package com.midara.checkers.models.ai;

final class AutoValue_Payoff extends Payoff {

  private final float rawValue;

  AutoValue_Payoff(
      float rawValue) {
    this.rawValue = rawValue;
  }

  @Override
  float rawValue() {
    return rawValue;
  }

  @Override
  public String toString() {
    return "Payoff{"
        + "rawValue=" + rawValue
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Payoff) {
      Payoff that = (Payoff) o;
      return (Float.floatToIntBits(this.rawValue) == Float.floatToIntBits(that.rawValue()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= Float.floatToIntBits(rawValue);
    return h;
  }

}
