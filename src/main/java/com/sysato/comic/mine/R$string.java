/*
 * Ninety-nine static int values in four named runs, which rise in value in this order: a to z, A
 * to Z, a0 to z0, then A0 to U0. The source lists them alphabetically, interleaving A with A0 and
 * so on, so declaration order does not match value order.
 */
package com.sysato.comic.mine;

/**
 * The fields are not final, so each read loads the field's current value. None may appear as a
 * switch case label or an annotation element.
 */
public final class R$string {
    public static int A = 2131952895;
    public static int A0 = 2131952963;
    public static int B = 2131952896;
    public static int B0 = 2131952965;
    public static int C = 2131952897;
    public static int C0 = 2131952970;
    public static int D = 2131952898;
    public static int D0 = 2131952971;
    public static int E = 2131952899;
    public static int E0 = 2131952972;
    public static int F = 2131952900;
    public static int F0 = 2131952973;
    public static int G = 2131952901;
    public static int G0 = 2131952974;
    public static int H = 2131952902;
    public static int H0 = 2131952975;
    public static int I = 2131952903;
    public static int I0 = 2131952976;
    public static int J = 2131952904;
    public static int J0 = 2131952977;
    public static int K = 2131952905;
    public static int K0 = 2131952979;
    public static int L = 2131952906;
    public static int L0 = 2131952980;
    public static int M = 2131952907;
    public static int M0 = 2131952981;
    public static int N = 2131952908;
    public static int N0 = 2131952983;
    public static int O = 2131952909;
    public static int O0 = 2131952984;
    public static int P = 2131952910;
    public static int P0 = 2131952985;
    public static int Q = 2131952911;
    public static int Q0 = 2131952988;
    public static int R = 2131952912;
    public static int R0 = 2131952989;
    public static int S = 2131952913;
    public static int S0 = 2131952990;
    public static int T = 2131952914;
    public static int T0 = 2131952991;
    /**
     * Five values are skipped between T at 2131952914 and U at 2131952920.
     */
    public static int U = 2131952920;
    /**
     * U0 holds the largest value, 2131953087. It is ninety-six above T0 at 2131952991, the widest
     * step between neighbouring values here.
     */
    public static int U0 = 2131953087;
    public static int V = 2131952921;
    public static int W = 2131952922;
    public static int X = 2131952923;
    public static int Y = 2131952924;
    /**
     * Z is 2131952925 and a0 is 2131952926, so the uppercase run and the a0 run join without a
     * gap.
     */
    public static int Z = 2131952925;
    public static int a = 2131952861;
    public static int a0 = 2131952926;
    public static int b = 2131952862;
    public static int b0 = 2131952927;
    /**
     * From b to c the value jumps by three, and from c to d by four, so the lowercase letters do
     * not map to consecutive numbers.
     */
    public static int c = 2131952865;
    public static int c0 = 2131952928;
    public static int d = 2131952869;
    public static int d0 = 2131952929;
    public static int e = 2131952870;
    public static int e0 = 2131952930;
    public static int f = 2131952871;
    public static int f0 = 2131952931;
    public static int g = 2131952872;
    public static int g0 = 2131952934;
    public static int h = 2131952875;
    public static int h0 = 2131952935;
    public static int i = 2131952876;
    public static int i0 = 2131952936;
    public static int j = 2131952877;
    public static int j0 = 2131952937;
    public static int k = 2131952878;
    public static int k0 = 2131952938;
    public static int l = 2131952879;
    public static int l0 = 2131952939;
    public static int m = 2131952880;
    public static int m0 = 2131952943;
    public static int n = 2131952881;
    public static int n0 = 2131952944;
    public static int o = 2131952882;
    public static int o0 = 2131952950;
    public static int p = 2131952883;
    public static int p0 = 2131952951;
    public static int q = 2131952884;
    public static int q0 = 2131952952;
    public static int r = 2131952885;
    public static int r0 = 2131952953;
    public static int s = 2131952886;
    public static int s0 = 2131952954;
    public static int t = 2131952887;
    public static int t0 = 2131952955;
    public static int u = 2131952888;
    public static int u0 = 2131952956;
    public static int v = 2131952889;
    public static int v0 = 2131952957;
    public static int w = 2131952890;
    public static int w0 = 2131952958;
    public static int x = 2131952891;
    public static int x0 = 2131952959;
    public static int y = 2131952892;
    public static int y0 = 2131952960;
    /**
     * z is two above y and skips 2131952893; A then continues at 2131952895, one above z.
     */
    public static int z = 2131952894;
    public static int z0 = 2131952961;
}
