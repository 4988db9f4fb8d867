/*
 * Holds one int constant under a style grouping, read by field name.
 */
package com.sysato.comic.reward;

public final class R$style {
    public static int style_7f140131 = 2132017457;
}
