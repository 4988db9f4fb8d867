/*
 * Holds two consecutive non-final static ints, 2131952253 and 2131952254.
 */
package com.sysato.comic.channel;

public final class R$string {
  public static int string0x7f13027d = 2131952253;

  public static int string0x7f13027e = 2131952254;
}
