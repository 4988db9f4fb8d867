/*
 * Holds nine layout resource identifiers whose values are consecutive, so layoutResource1 to
 * layoutResource9 increase by one each in declaration order.
 */
package com.sysato.comic.fiction;

public final class R$layout {
  public static int layoutResource1 = 0x7f0d0184;

  public static int layoutResource2 = 0x7f0d0185;

  public static int layoutResource3 = 0x7f0d0186;

  public static int layoutResource4 = 0x7f0d0187;

  public static int layoutResource5 = 0x7f0d0188;

  public static int layoutResource6 = 0x7f0d0189;

  public static int layoutResource7 = 0x7f0d018a;

  public static int layoutResource8 = 0x7f0d018b;

  public static int layoutResource9 = 0x7f0d018c;
}
