/*
 * Holds four public static ints, consecutive from 2131558677 through 2131558680, none declared
 * final.
 */
package com.sysato.comic.channel;

public final class R$layout {
  public static int layout0x7f0d0115 = 2131558677;

  public static int layout0x7f0d0116 = 2131558678;

  public static int layout0x7f0d0117 = 2131558679;

  public static int layout0x7f0d0118 = 2131558680;
}
