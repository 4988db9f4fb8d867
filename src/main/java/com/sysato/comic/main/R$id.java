/*
 * Seven static int values: a sits well below two runs of consecutive numbers, one from b to d and
 * one from e to g.
 */
package com.sysato.comic.main;

public final class R$id {
    public static int a = 2131362655;
    public static int b = 2131362792;
    public static int c = 2131362793;
    public static int d = 2131362794;
    public static int e = 2131362799;
    public static int f = 2131362800;
    public static int g = 2131362801;
}
