/*
 * Two static int fields, a and b, whose values are one apart.
 */
package com.sysato.comic.main;

public final class R$layout {
    public static int a = 2131558903;
    public static int b = 2131558904;
}
