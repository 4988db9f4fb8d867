/*
 * Twenty-three static int values, a through w, whose values rise with the letters.
 */
package com.sysato.comic.login.common;

/**
 * None of the fields is final, so none is a compile-time constant, and none can serve as a switch
 * case label.
 */
public final class R$string {
    public static int a = 2131952690;
    public static int b = 2131952691;
    public static int c = 2131952692;
    public static int d = 2131952693;
    /**
     * The values skip in places: d to e rises by two and e to f by three, so the numbers are not
     * one contiguous range.
     */
    public static int e = 2131952695;
    public static int f = 2131952698;
    public static int g = 2131952699;
    public static int h = 2131952700;
    public static int i = 2131952701;
    public static int j = 2131952702;
    public static int k = 2131952704;
    public static int l = 2131952705;
    public static int m = 2131952707;
    public static int n = 2131952708;
    public static int o = 2131952709;
    public static int p = 2131952710;
    public static int q = 2131952711;
    public static int r = 2131952712;
    public static int s = 2131952713;
    public static int t = 2131952714;
    public static int u = 2131952715;
    public static int v = 2131952716;
    public static int w = 2131952717;
}
