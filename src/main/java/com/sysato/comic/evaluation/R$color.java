/*
 * Holds five integer color resource identifiers as public static fields that code reads by name.
 */
package com.sysato.comic.evaluation;

public final class R$color {
  public static int colorResource1 = 0x7f06017e;

  public static int colorResource2 = 0x7f06017f;

  public static int colorResource3 = 0x7f060180;

  public static int colorResource4 = 0x7f060182;

  public static int colorResource5 = 0x7f060183;
}
