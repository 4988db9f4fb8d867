/*
 * Holds six drawable resource identifiers as public static int fields; each is looked up by field
 * name, not by position.
 */
package com.sysato.comic.evaluation;

public final class R$drawable {
  public static int drawableResource1 = 0x7f0806a9;

  public static int drawableResource2 = 0x7f0806aa;

  public static int drawableResource3 = 0x7f0806ab;

  public static int drawableResource4 = 0x7f0806ac;

  public static int drawableResource5 = 0x7f0806ad;

  public static int drawableResource6 = 0x7f0806ae;
}
