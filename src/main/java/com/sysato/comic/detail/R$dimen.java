/*
 * Dimension resource identifiers, stored as non-final static int fields read at runtime.
 */
package com.sysato.comic.detail;

public final class R$dimen {
    public static int a = 0x7f0701ab;
    public static int b = 0x7f0701ac;
    public static int c = 0x7f0701ad;
}
