/*
 * Holds a single public static int that is not final, so any code may reassign it.
 */
package com.sysato.comic.base.audio.helper;

public final class R$raw {
  public static int raw0x7f120012 = 2131886098;
}
