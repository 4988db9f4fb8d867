/*
 * Holds four int constants with consecutive values under a string grouping, read by field name.
 */
package com.sysato.comic.payment.gp;

public final class R$string {
    public static int string_7f1305ba = 2131953082;
    public static int string_7f1305bb = 2131953083;
    public static int string_7f1305bc = 2131953084;
    public static int string_7f1305bd = 2131953085;
}
