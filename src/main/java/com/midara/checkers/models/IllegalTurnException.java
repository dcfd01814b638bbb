package com.midara.checkers.models;

/**
 * An exception that is thrown when a Turn is attempted in a game but is prevented due to the
 * rules of the corresponding Ruleset.
 */
public class IllegalTurnException extends IllegalArgumentException {
  /**
   * Extends IllegalArgumentException, so code catching that also catches illegal turns.
   */
  public IllegalTurnException() {
    super();
  }

  public IllegalTurnException(String message) {
    super(message);
  }
}
