/*
 * Holds four consecutive ints, 2131558621 through 2131558624, each public, static and
 * reassignable.
 */
package com.sysato.comic.base.menu;

public final class R$layout {
  public static int layout0x7f0d00dd = 2131558621;

  public static int layout0x7f0d00de = 2131558622;

  public static int layout0x7f0d00df = 2131558623;

  public static int layout0x7f0d00e0 = 2131558624;
}
