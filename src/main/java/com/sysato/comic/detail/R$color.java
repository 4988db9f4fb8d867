/*
 * Color resource identifiers kept in non-final static int fields, so each use reads the field
 * rather than an inlined constant.
 */
package com.sysato.comic.detail;

public final class R$color {
    public static int a = 0x7f060166;
    public static int b = 0x7f060167;
    public static int c = 0x7f060168;
    public static int d = 0x7f06016b;
    public static int e = 0x7f06016f;
}
