/*
 * Holds the single menu resource identifier for this package.
 */
package com.sysato.comic.evaluation;

public final class R$menu {
  public static int menuResource1 = 0x7f0f0005;
}
