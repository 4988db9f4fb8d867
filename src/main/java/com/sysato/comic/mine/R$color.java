/*
 * Four static int values, a to d, each one above the last.
 */
package com.sysato.comic.mine;

public final class R$color {
    public static int a = 2131100768;
    public static int b = 2131100769;
    public static int c = 2131100770;
    public static int d = 2131100771;
}
