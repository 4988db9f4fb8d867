/*
 * Holds thirty-seven non-final public static int constants whose values run without gaps, each one
 * above the one declared before it.
 */
package com.sysato.comic.home;

public final class R$layout {

    /**
     * Lowercase a to z come first, so z is a plus 25. A carries on at z plus one, and K ends 36
     * above a.
     */
    public static int a = 2131558800;
    public static int b = 2131558801;
    public static int c = 2131558802;
    public static int d = 2131558803;
    public static int e = 2131558804;
    public static int f = 2131558805;
    public static int g = 2131558806;
    public static int h = 2131558807;
    public static int i = 2131558808;
    public static int j = 2131558809;
    public static int k = 2131558810;
    public static int l = 2131558811;
    public static int m = 2131558812;
    public static int n = 2131558813;
    public static int o = 2131558814;
    public static int p = 2131558815;
    public static int q = 2131558816;
    public static int r = 2131558817;
    public static int s = 2131558818;
    public static int t = 2131558819;
    public static int u = 2131558820;
    public static int v = 2131558821;
    public static int w = 2131558822;
    public static int x = 2131558823;
    public static int y = 2131558824;
    public static int z = 2131558825;
    /**
     * Uppercase names here go only from A to K, eleven fields in all.
     */
    public static int A = 2131558826;
    public static int B = 2131558827;
    public static int C = 2131558828;
    public static int D = 2131558829;
    public static int E = 2131558830;
    public static int F = 2131558831;
    public static int G = 2131558832;
    public static int H = 2131558833;
    public static int I = 2131558834;
    public static int J = 2131558835;
    public static int K = 2131558836;
}
