/*
 * Holds thirteen public static int fields, a through m, each set to a fixed constant that any code
 * can reassign, since none is final. Fields a to l take twelve consecutive values, while m skips
 * one value past l.
 */
package com.sysato.comic.search;

public final class R$layout {

    /** 2131559114 */
    public static int a = 2131559114;

    /** 2131559115 */
    public static int b = 2131559115;

    /** 2131559116 */
    public static int c = 2131559116;

    /** 2131559117 */
    public static int d = 2131559117;

    /** 2131559118 */
    public static int e = 2131559118;

    /** 2131559119 */
    public static int f = 2131559119;

    /** 2131559120 */
    public static int g = 2131559120;

    /** 2131559121 */
    public static int h = 2131559121;

    /** 2131559122 */
    public static int i = 2131559122;

    /** 2131559123 */
    public static int j = 2131559123;

    /** 2131559124 */
    public static int k = 2131559124;

    /** 2131559125 */
    public static int l = 2131559125;

    /** 2131559127 */
    public static int m = 2131559127;
}
