/*
 * Holds one int constant under a string grouping, read by field name.
 */
package com.sysato.comic.rank;

public final class R$string {
    public static int string_7f1305fa = 2131953146;
}
