package com.obbenix.gbj;

/**
 * The kernel's exception identifiers; the code refers to the error numbers by their literals.
 */
public class GbjGemStoneErrors {
  /**
   * Holds no state, so constructing one has no effect.
   */
  public GbjGemStoneErrors() {
  }
}
