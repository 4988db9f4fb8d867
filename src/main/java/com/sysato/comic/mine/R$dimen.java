/*
 * Eight static int values that ascend from a to h. The run breaks after c, after d and after f, so
 * the values are not contiguous.
 */
package com.sysato.comic.mine;

public final class R$dimen {
    public static int a = 2131166175;
    public static int b = 2131166176;
    public static int c = 2131166177;
    public static int d = 2131166180;
    public static int e = 2131166184;
    public static int f = 2131166185;
    public static int g = 2131166187;
    public static int h = 2131166188;
}
