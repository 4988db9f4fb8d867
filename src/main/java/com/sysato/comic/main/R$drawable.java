/*
 * Five static int values, a through e, each one above the last.
 */
package com.sysato.comic.main;

public final class R$drawable {
    public static int a = 2131232039;
    public static int b = 2131232040;
    public static int c = 2131232041;
    public static int d = 2131232042;
    public static int e = 2131232043;
}
