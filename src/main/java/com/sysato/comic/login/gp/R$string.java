/*
 * Twenty static int values, a through t, rising in letter order.
 */
package com.sysato.comic.login.gp;

public final class R$string {
    public static int a = 2131952718;
    public static int b = 2131952719;
    public static int c = 2131952720;
    public static int d = 2131952721;
    public static int e = 2131952722;
    public static int f = 2131952723;
    public static int g = 2131952724;
    /**
     * Gaps start here: g to h rises by five and h to i by two, so the set is sparse.
     */
    public static int h = 2131952729;
    public static int i = 2131952731;
    public static int j = 2131952734;
    public static int k = 2131952736;
    public static int l = 2131952737;
    public static int m = 2131952738;
    public static int n = 2131952739;
    public static int o = 2131952742;
    public static int p = 2131952743;
    public static int q = 2131952744;
    public static int r = 2131952746;
    public static int s = 2131952747;
    public static int t = 2131952748;
}
