/*
 * Holds one non-final public static int, 2132017507, shared by all readers.
 */
package com.sysato.comic.bookcase;

public final class R$style {
  public static int style0x7f140163 = 2132017507;
}
