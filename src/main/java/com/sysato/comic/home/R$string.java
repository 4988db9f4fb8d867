/*
 * Holds nine non-final public static int constants. a to h are consecutive, and i sits three above
 * h.
 */
package com.sysato.comic.home;

public final class R$string {

    public static int a = 2131952649;
    public static int b = 2131952650;
    public static int c = 2131952651;
    public static int d = 2131952652;
    public static int e = 2131952653;
    public static int f = 2131952654;
    public static int g = 2131952655;
    public static int h = 2131952656;
    public static int i = 2131952659;
}
