/*
 * Holds one int constant under a color grouping, read by field name.
 */
package com.sysato.comic.reward;

public final class R$color {
    public static int color_7f0604c3 = 2131100867;
}
