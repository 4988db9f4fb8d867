/*
 * Holds sixteen color resource identifiers for the fiction package as public static int fields.
 */
package com.sysato.comic.fiction;

public final class R$color {
  public static int colorResource1 = 0x7f060193;

  public static int colorResource2 = 0x7f060194;

  public static int colorResource3 = 0x7f060195;

  public static int colorResource4 = 0x7f060196;

  public static int colorResource5 = 0x7f060197;

  public static int colorResource6 = 0x7f060198;

  public static int colorResource7 = 0x7f060199;

  public static int colorResource8 = 0x7f06019a;

  public static int colorResource9 = 0x7f06019b;

  public static int colorResource10 = 0x7f06019c;

  public static int colorResource11 = 0x7f06019d;

  public static int colorResource12 = 0x7f06019e;

  /**
   * Values jump between the twelfth and thirteenth entries, so field suffixes and values do not
   * advance together; look each up by name.
   */
  public static int colorResource13 = 0x7f0601a1;

  public static int colorResource14 = 0x7f0601a2;

  public static int colorResource15 = 0x7f0601a3;

  public static int colorResource16 = 0x7f0601a4;
}
