/*
 * Holds a single style id, 0x7F14012D, which is 2132017453 in decimal.
 */
package com.sysato.comic.community;

public final class R$style {
    public static int style_7f14012d = 2132017453;
}
