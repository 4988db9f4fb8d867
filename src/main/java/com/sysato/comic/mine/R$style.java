/*
 * Two static int fields, a and b, whose values are fifty-eight apart.
 */
package com.sysato.comic.mine;

public final class R$style {
    public static int a = 2132017457;
    public static int b = 2132017515;
}
