/*
 * Holds a single style resource identifier; 0x7f140365 is 2132018021 in decimal.
 */
package com.sysato.comic.video;

public final class R$style {

    public static int style_7f140365 = 2132018021;
}
