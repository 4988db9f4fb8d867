/*
 * Three static int fields; c is three above b, so the values are not contiguous.
 */
package com.sysato.comic.login.gp;

public final class R$layout {
    public static int a = 2131558893;
    public static int b = 2131558894;
    public static int c = 2131558897;
}
