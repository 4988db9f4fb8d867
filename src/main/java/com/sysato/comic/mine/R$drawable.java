/*
 * Thirty-one static int values: lowercase a to z, followed in value by uppercase A to E. A to E
 * are declared first in the source.
 */
package com.sysato.comic.mine;

/**
 * No field is final, so none is a constant expression, and each access loads the field at run
 * time.
 */
public final class R$drawable {
    /**
     * The uppercase run begins eleven above z: z is 2131232280 and A is 2131232291.
     */
    public static int A = 2131232291;
    public static int B = 2131232292;
    public static int C = 2131232293;
    public static int D = 2131232301;
    public static int E = 2131232303;
    public static int a = 2131232233;
    public static int b = 2131232237;
    public static int c = 2131232238;
    public static int d = 2131232240;
    public static int e = 2131232241;
    public static int f = 2131232242;
    public static int g = 2131232243;
    public static int h = 2131232244;
    public static int i = 2131232245;
    public static int j = 2131232247;
    public static int k = 2131232248;
    public static int l = 2131232259;
    public static int m = 2131232263;
    public static int n = 2131232264;
    public static int o = 2131232265;
    public static int p = 2131232266;
    public static int q = 2131232268;
    public static int r = 2131232269;
    public static int s = 2131232270;
    public static int t = 2131232273;
    public static int u = 2131232274;
    public static int v = 2131232275;
    public static int w = 2131232276;
    public static int x = 2131232277;
    public static int y = 2131232278;
    public static int z = 2131232280;
}
