/*
 * Holds three layout resource identifiers as public static int fields.
 */
package com.sysato.comic.evaluation;

public final class R$layout {
  public static int layoutResource1 = 0x7f0d001e;

  public static int layoutResource2 = 0x7f0d0026;

  public static int layoutResource3 = 0x7f0d0177;
}
