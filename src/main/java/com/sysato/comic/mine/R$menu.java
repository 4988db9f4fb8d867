/*
 * Three static int values, a to c, each one above the last; none is declared final.
 */
package com.sysato.comic.mine;

public final class R$menu {
    public static int a = 2131689480;
    public static int b = 2131689481;
    public static int c = 2131689482;
}
