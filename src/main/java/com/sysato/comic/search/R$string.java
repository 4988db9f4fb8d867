/*
 * Holds three public static, non-final int fields, a, b and c, set to ascending constants.
 */
package com.sysato.comic.search;

public final class R$string {
    public static int a = 2131953193;
    public static int b = 2131953196;
    public static int c = 2131953199;
}
