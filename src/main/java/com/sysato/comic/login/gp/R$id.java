/*
 * Fifty static int values: lowercase a to z, then uppercase A to X. Their values rise in that
 * order, even though the uppercase fields are declared first.
 */
package com.sysato.comic.login.gp;

/**
 * No field is final, so Java does not fold them into callers as constants. Each use reads the
 * value the field holds at that moment.
 */
public final class R$id {
    /**
     * A takes the value right after z, so the uppercase run continues the lowercase one: z is
     * 2131363302 and A is 2131363303.
     */
    public static int A = 2131363303;
    public static int B = 2131363304;
    public static int C = 2131363305;
    public static int D = 2131363306;
    public static int E = 2131363307;
    public static int F = 2131363308;
    public static int G = 2131363309;
    public static int H = 2131363310;
    public static int I = 2131363311;
    public static int J = 2131363312;
    public static int K = 2131363313;
    public static int L = 2131363314;
    /**
     * From L to M the value jumps from 2131363314 to 2131364160, so this set has gaps and is not a
     * dense range.
     */
    public static int M = 2131364160;
    public static int N = 2131364161;
    public static int O = 2131364162;
    public static int P = 2131364163;
    public static int Q = 2131364164;
    public static int R = 2131364165;
    public static int S = 2131364166;
    public static int T = 2131364167;
    public static int U = 2131364168;
    public static int V = 2131364169;
    public static int W = 2131364286;
    public static int X = 2131364288;
    public static int a = 2131362385;
    public static int b = 2131362656;
    public static int c = 2131362657;
    public static int d = 2131362658;
    public static int e = 2131362763;
    public static int f = 2131362764;
    public static int g = 2131362765;
    public static int h = 2131362766;
    public static int i = 2131362767;
    public static int j = 2131362768;
    public static int k = 2131362769;
    public static int l = 2131362770;
    public static int m = 2131362771;
    public static int n = 2131363072;
    public static int o = 2131363073;
    public static int p = 2131363292;
    public static int q = 2131363293;
    public static int r = 2131363294;
    public static int s = 2131363295;
    public static int t = 2131363296;
    public static int u = 2131363297;
    public static int v = 2131363298;
    public static int w = 2131363299;
    public static int x = 2131363300;
    public static int y = 2131363301;
    public static int z = 2131363302;
}
