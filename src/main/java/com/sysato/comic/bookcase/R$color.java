/*
 * Holds five ascending ints from 2131099855 to 2131099862, all public, static and not final. The
 * values 2131099856, 2131099860 and 2131099861 are not declared.
 */
package com.sysato.comic.bookcase;

public final class R$color {
  public static int color0x7f0600cf = 2131099855;

  public static int color0x7f0600d1 = 2131099857;

  public static int color0x7f0600d2 = 2131099858;

  public static int color0x7f0600d3 = 2131099859;

  public static int color0x7f0600d6 = 2131099862;
}
