/*
 * Holds ten static non-final ints in two ascending runs. The first, 2131951905 to 2131951911, has
 * gaps; the second, 2131951920 to 2131951924, has none.
 */
package com.sysato.comic.base.payment;

public final class R$string {
  public static int string0x7f130121 = 2131951905;

  public static int string0x7f130123 = 2131951907;

  public static int string0x7f130124 = 2131951908;

  public static int string0x7f130125 = 2131951909;

  public static int string0x7f130127 = 2131951911;

  public static int string0x7f130130 = 2131951920;

  public static int string0x7f130131 = 2131951921;

  public static int string0x7f130132 = 2131951922;

  public static int string0x7f130133 = 2131951923;

  public static int string0x7f130134 = 2131951924;
}
