/*
 * Holds three static non-final ints: a consecutive pair, then 2131232423 after a large gap.
 */
package com.sysato.comic.channel;

public final class R$drawable {
  public static int drawable0x7f0804c6 = 2131231942;

  public static int drawable0x7f0804c7 = 2131231943;

  public static int drawable0x7f0806a7 = 2131232423;
}
