/*
 * Six static int values, a through f, forming one unbroken ascending run.
 */
package com.sysato.comic.main;

public final class R$string {
    public static int a = 2131952771;
    public static int b = 2131952772;
    public static int c = 2131952773;
    public static int d = 2131952774;
    public static int e = 2131952775;
    public static int f = 2131952776;
}
