/*
 * Layout resource identifiers a through n, each a non-final static int field; values rise with the
 * letters, and n's value lies well apart from the rest of the run.
 */
package com.sysato.comic.detail;

public final class R$layout {
    public static int a = 0x7f0d0160;
    public static int b = 0x7f0d0161;
    public static int c = 0x7f0d0163;
    public static int d = 0x7f0d0164;
    public static int e = 0x7f0d0165;
    public static int f = 0x7f0d0166;
    public static int g = 0x7f0d0167;
    public static int h = 0x7f0d0168;
    public static int i = 0x7f0d0169;
    public static int j = 0x7f0d016a;
    public static int k = 0x7f0d016b;
    public static int l = 0x7f0d016c;
    public static int m = 0x7f0d016d;
    public static int n = 0x7f0d02a6;
}
