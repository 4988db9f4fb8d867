/*
 * Holds eight ascending public static non-final ints in short consecutive runs: 2131231199 to
 * 2131231200, then 2131231205 to 2131231206, then 2131231211 to 2131231214.
 */
package com.sysato.comic.base.payment;

public final class R$drawable {
  public static int drawable0x7f0801df = 2131231199;

  public static int drawable0x7f0801e0 = 2131231200;

  public static int drawable0x7f0801e5 = 2131231205;

  public static int drawable0x7f0801e6 = 2131231206;

  public static int drawable0x7f0801eb = 2131231211;

  public static int drawable0x7f0801ec = 2131231212;

  public static int drawable0x7f0801ed = 2131231213;

  public static int drawable0x7f0801ee = 2131231214;
}
