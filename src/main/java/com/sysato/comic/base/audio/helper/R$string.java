/*
 * Holds six public static int fields with consecutive values from 2131951881 to 2131951886. None
 * is final, so all six are shared state that any caller may reassign.
 */
package com.sysato.comic.base.audio.helper;

public final class R$string {
  public static int string0x7f130109 = 2131951881;

  public static int string0x7f13010a = 2131951882;

  public static int string0x7f13010b = 2131951883;

  public static int string0x7f13010c = 2131951884;

  public static int string0x7f13010d = 2131951885;

  public static int string0x7f13010e = 2131951886;
}
