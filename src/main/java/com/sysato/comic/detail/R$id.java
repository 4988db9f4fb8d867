/*
 * View id resource identifiers kept as non-final static int fields, so they are not compile-time
 * constants and each use reads the current field value. Declarations are sorted by name, uppercase
 * before lowercase, with each single letter followed by its letter-plus-zero partner where one
 * exists.
 */
package com.sysato.comic.detail;

public final class R$id {
    public static int A = 0x7f0a03b7;
    /**
     * Declaration order pairs each letter with its zero-suffixed name, but their values sit far
     * apart: A is close to z in value, while A0 follows z0.
     */
    public static int A0 = 0x7f0a0a34;
    public static int B = 0x7f0a03b8;
    public static int B0 = 0x7f0a0a37;
    public static int C = 0x7f0a03b9;
    public static int C0 = 0x7f0a0a38;
    public static int D = 0x7f0a03ba;
    public static int D0 = 0x7f0a0a3a;
    public static int E = 0x7f0a03bb;
    public static int E0 = 0x7f0a0a3d;
    public static int F = 0x7f0a03bc;
    public static int F0 = 0x7f0a0a3f;
    public static int G = 0x7f0a03bd;
    public static int H = 0x7f0a03be;
    public static int I = 0x7f0a03bf;
    public static int J = 0x7f0a03c0;
    public static int K = 0x7f0a03c1;
    public static int L = 0x7f0a03c2;
    public static int M = 0x7f0a03c3;
    public static int N = 0x7f0a03c4;
    public static int O = 0x7f0a03c5;
    public static int P = 0x7f0a03c6;
    public static int Q = 0x7f0a03c7;
    /**
     * R through Z form a separate, higher run after Q, with gaps between some neighbours, so a
     * value cannot be worked out from a name's position.
     */
    public static int R = 0x7f0a0421;
    public static int S = 0x7f0a0428;
    public static int T = 0x7f0a042c;
    public static int U = 0x7f0a042d;
    public static int V = 0x7f0a042f;
    public static int W = 0x7f0a0435;
    public static int X = 0x7f0a0437;
    public static int Y = 0x7f0a0438;
    public static int Z = 0x7f0a0439;
    /**
     * The lowercase one-letter series holds the lowest values and continues into A to Q, so
     * ascending value order runs a to z, A to Z, a0 to z0, then A0 to F0, unlike the declaration
     * order.
     */
    public static int a = 0x7f0a02ce;
    public static int a0 = 0x7f0a043b;
    public static int b = 0x7f0a02cf;
    public static int b0 = 0x7f0a043d;
    public static int c = 0x7f0a02d9;
    public static int c0 = 0x7f0a0441;
    public static int d = 0x7f0a02de;
    public static int d0 = 0x7f0a0442;
    public static int e = 0x7f0a02e0;
    public static int e0 = 0x7f0a0443;
    public static int f = 0x7f0a02f0;
    public static int f0 = 0x7f0a0445;
    public static int g = 0x7f0a02f4;
    public static int g0 = 0x7f0a0452;
    public static int h = 0x7f0a0321;
    public static int h0 = 0x7f0a0454;
    public static int i = 0x7f0a039e;
    public static int i0 = 0x7f0a0571;
    public static int j = 0x7f0a03a2;
    public static int j0 = 0x7f0a0572;
    public static int k = 0x7f0a03a4;
    public static int k0 = 0x7f0a05a1;
    public static int l = 0x7f0a03a5;
    public static int l0 = 0x7f0a05a2;
    public static int m = 0x7f0a03a6;
    public static int m0 = 0x7f0a05c9;
    public static int n = 0x7f0a03a7;
    public static int n0 = 0x7f0a0868;
    public static int o = 0x7f0a03a8;
    public static int o0 = 0x7f0a0897;
    public static int p = 0x7f0a03a9;
    public static int p0 = 0x7f0a08d6;
    public static int q = 0x7f0a03ac;
    public static int q0 = 0x7f0a08d7;
    public static int r = 0x7f0a03ad;
    public static int r0 = 0x7f0a08d9;
    public static int s = 0x7f0a03af;
    public static int s0 = 0x7f0a08da;
    public static int t = 0x7f0a03b0;
    public static int t0 = 0x7f0a08ef;
    public static int u = 0x7f0a03b1;
    public static int u0 = 0x7f0a09ec;
    public static int v = 0x7f0a03b2;
    public static int v0 = 0x7f0a09fa;
    public static int w = 0x7f0a03b3;
    public static int w0 = 0x7f0a09fc;
    public static int x = 0x7f0a03b4;
    public static int x0 = 0x7f0a0a01;
    public static int y = 0x7f0a03b5;
    public static int y0 = 0x7f0a0a19;
    public static int z = 0x7f0a03b6;
    public static int z0 = 0x7f0a0a33;
}
