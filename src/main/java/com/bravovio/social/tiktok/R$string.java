/*
 * Holds five integer string-resource identifiers as public, non-final static fields, which other
 * code reads by name.
 */
package com.bravovio.social.tiktok;

public final class R$string {
  public static int tiktokStringFive = 2131953212;

  public static int tiktokStringFour = 2131953213;

  public static int tiktokStringOne = 2131953214;

  public static int tiktokStringThree = 2131953215;

  public static int tiktokStringTwo = 2131953216;
}
