/*
 * Holds five drawable resource identifiers; the last two values are not adjacent to the first
 * three.
 */
package com.sysato.comic.fiction;

public final class R$drawable {
  public static int drawableResource1 = 0x7f080478;

  public static int drawableResource2 = 0x7f080479;

  public static int drawableResource3 = 0x7f08047a;

  public static int drawableResource4 = 0x7f080485;

  public static int drawableResource5 = 0x7f08048b;
}
