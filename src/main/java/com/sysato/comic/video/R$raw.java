/*
 * Holds a single raw resource identifier; 0x7f12000a is 2131886090 in decimal.
 */
package com.sysato.comic.video;

public final class R$raw {

    public static int raw_7f12000a = 2131886090;
}
