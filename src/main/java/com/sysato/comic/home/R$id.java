/*
 * Holds fifty-seven public static int constants, named by single letters and by a0 to e0, each
 * with a distinct value. None of them is final, so any code that can see this class can reassign
 * one, and a read returns whatever value was last stored.
 */
package com.sysato.comic.home;

public final class R$id {

    /**
     * Uppercase A to Z take values that rise in letter order, from 2131363237 to 2131364404, and
     * all of them lie above every lowercase single letter.
     */
    public static int A = 2131363237;
    public static int B = 2131363238;
    public static int C = 2131363273;
    public static int D = 2131363573;
    public static int E = 2131363574;
    public static int F = 2131363690;
    public static int G = 2131363941;
    public static int H = 2131363991;
    public static int I = 2131363998;
    public static int J = 2131364053;
    public static int K = 2131364078;
    public static int L = 2131364079;
    public static int M = 2131364151;
    public static int N = 2131364152;
    public static int O = 2131364153;
    public static int P = 2131364211;
    public static int Q = 2131364229;
    public static int R = 2131364235;
    public static int S = 2131364286;
    public static int T = 2131364289;
    public static int U = 2131364291;
    public static int V = 2131364292;
    public static int W = 2131364343;
    public static int X = 2131364356;
    public static int Y = 2131364377;
    public static int Z = 2131364404;
    /**
     * Lowercase a to z rise in letter order and stay below A. The two-letter names a0 to e0,
     * listed among them, also rise in order and all sit above Z.
     */
    public static int a = 2131362501;
    public static int a0 = 2131364406;
    public static int b = 2131362590;
    public static int b0 = 2131364413;
    public static int c = 2131362593;
    public static int c0 = 2131364415;
    public static int d = 2131362845;
    public static int d0 = 2131364474;
    public static int e = 2131363025;
    public static int e0 = 2131364475;
    public static int f = 2131363051;
    public static int g = 2131363087;
    public static int h = 2131363088;
    public static int i = 2131363089;
    public static int j = 2131363090;
    public static int k = 2131363091;
    public static int l = 2131363093;
    public static int m = 2131363094;
    public static int n = 2131363095;
    public static int o = 2131363096;
    public static int p = 2131363097;
    public static int q = 2131363098;
    public static int r = 2131363114;
    public static int s = 2131363129;
    public static int t = 2131363182;
    public static int u = 2131363188;
    public static int v = 2131363197;
    public static int w = 2131363211;
    public static int x = 2131363219;
    public static int y = 2131363229;
    public static int z = 2131363231;
}
