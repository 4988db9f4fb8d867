/*
 * Holds the single raw resource identifier for the fiction package.
 */
package com.sysato.comic.fiction;

public final class R$raw {
  public static int rawResource1 = 0x7f120011;
}
