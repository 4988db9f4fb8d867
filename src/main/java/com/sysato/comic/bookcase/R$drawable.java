/*
 * Holds twelve public static non-final ints in two ascending runs. The first, 2131231495 to
 * 2131231500, is consecutive; the second, 2131231536 to 2131231543, skips 2131231539 and
 * 2131231542.
 */
package com.sysato.comic.bookcase;

public final class R$drawable {
  public static int drawable0x7f080307 = 2131231495;

  public static int drawable0x7f080308 = 2131231496;

  public static int drawable0x7f080309 = 2131231497;

  public static int drawable0x7f08030a = 2131231498;

  public static int drawable0x7f08030b = 2131231499;

  public static int drawable0x7f08030c = 2131231500;

  /**
   * The value here jumps by 36 from the previous field's 2131231500.
   */
  public static int drawable0x7f080330 = 2131231536;

  public static int drawable0x7f080331 = 2131231537;

  public static int drawable0x7f080332 = 2131231538;

  public static int drawable0x7f080334 = 2131231540;

  public static int drawable0x7f080335 = 2131231541;

  public static int drawable0x7f080337 = 2131231543;
}
