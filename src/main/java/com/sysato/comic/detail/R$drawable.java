/*
 * Drawable resource identifiers held in non-final static int fields; since they are not
 * compile-time constants, every use reads the field at runtime.
 */
package com.sysato.comic.detail;

public final class R$drawable {
    public static int a = 0x7f0803d3;
    public static int b = 0x7f0803d4;
    public static int c = 0x7f0803e0;
    public static int d = 0x7f0803e1;
    public static int e = 0x7f0803e2;
    public static int f = 0x7f0803e4;
    public static int g = 0x7f0803f0;
    public static int h = 0x7f0803f2;
}
