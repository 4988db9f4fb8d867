/*
 * Fifty static int values: lowercase a to z, then uppercase A to X continuing upward. The
 * uppercase fields appear first in the source.
 */
package com.sysato.comic.mine;

/**
 * These are non-final statics, so any code can reassign them. None can be used where Java demands
 * a constant, such as a case label or an annotation value.
 */
public final class R$layout {
    /**
     * A is 2131559022, one above z, so from a to X the values run unbroken except for one gap.
     */
    public static int A = 2131559022;
    public static int B = 2131559023;
    public static int C = 2131559024;
    public static int D = 2131559025;
    public static int E = 2131559026;
    public static int F = 2131559027;
    public static int G = 2131559028;
    public static int H = 2131559029;
    public static int I = 2131559030;
    public static int J = 2131559031;
    public static int K = 2131559032;
    public static int L = 2131559033;
    public static int M = 2131559034;
    public static int N = 2131559035;
    public static int O = 2131559036;
    public static int P = 2131559037;
    public static int Q = 2131559038;
    public static int R = 2131559039;
    public static int S = 2131559040;
    public static int T = 2131559041;
    public static int U = 2131559042;
    public static int V = 2131559043;
    public static int W = 2131559044;
    public static int X = 2131559045;
    public static int a = 2131558995;
    public static int b = 2131558996;
    public static int c = 2131558997;
    public static int d = 2131558998;
    public static int e = 2131558999;
    public static int f = 2131559000;
    public static int g = 2131559001;
    public static int h = 2131559002;
    public static int i = 2131559003;
    public static int j = 2131559004;
    public static int k = 2131559005;
    public static int l = 2131559006;
    public static int m = 2131559007;
    public static int n = 2131559008;
    public static int o = 2131559009;
    public static int p = 2131559010;
    public static int q = 2131559011;
    public static int r = 2131559012;
    public static int s = 2131559013;
    public static int t = 2131559014;
    public static int u = 2131559015;
    public static int v = 2131559016;
    public static int w = 2131559017;
    /**
     * The single gap: w is 2131559017 and x is 2131559019, so no field holds 2131559018.
     */
    public static int x = 2131559019;
    public static int y = 2131559020;
    public static int z = 2131559021;
}
