/*
 * Holds one string resource id; its suffix 02c1 is 705 past 0x7F130000.
 */
package com.sysato.comic.comment;

public final class R$string {
    public static int string_7f1302c1 = 2131952321;
}
