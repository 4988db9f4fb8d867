/*
 * Pairs a one-element attribute array with an index that defaults to zero.
 */
package com.sysato.comic.evaluation;

public final class R$styleable {
  public static int styleableIndex;

  public static int[] styleableAttrs = {
    0x7f040120
  };
}
