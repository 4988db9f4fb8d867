/*
 * Holds three dimension resource identifiers as public static int fields.
 */
package com.sysato.comic.fiction;

public final class R$dimen {
  public static int dimenResource1 = 0x7f0701de;

  public static int dimenResource2 = 0x7f0701e0;

  public static int dimenResource3 = 0x7f0701e2;
}
