/*
 * Holds six non-final public static int constants, a to f, whose values rise in declared order.
 */
package com.sysato.comic.home;

public final class R$drawable {

    public static int a = 2131231896;
    public static int b = 2131231898;
    public static int c = 2131231905;
    public static int d = 2131231906;
    public static int e = 2131231909;
    public static int f = 2131231910;
}
