/*
 * Holds four public static non-final ints; the values jump from 2131363544 to 2131363551, so they
 * are not a contiguous range.
 */
package com.sysato.comic.base.menu;

public final class R$id {
  public static int id0x7f0a06d8 = 2131363544;

  public static int id0x7f0a06df = 2131363551;

  public static int id0x7f0a06e0 = 2131363552;

  public static int id0x7f0a06e4 = 2131363556;
}
