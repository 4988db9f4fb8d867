/*
 * Holds a single public static int, 2131689473, that is not final.
 */
package com.sysato.comic.bookcase;

public final class R$menu {
  public static int menu0x7f0f0001 = 2131689473;
}
