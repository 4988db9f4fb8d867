/*
 * String resource identifiers, as non-final static int fields read at runtime rather than inlined.
 */
package com.sysato.comic.detail;

public final class R$string {
    public static int a = 0x7f13033b;
    public static int b = 0x7f13033c;
    public static int c = 0x7f130342;
    public static int d = 0x7f130343;
    public static int e = 0x7f130344;
    public static int f = 0x7f130345;
}
