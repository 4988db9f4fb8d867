/*
 * Holds nineteen dimension resource identifiers in public static non-final ints, so reads see the
 * current value and no field is a compile-time constant.
 */
package com.bravovio.comic.base.res;

public final class R$dimen {
    public static int dimenRef1 = 2131165348;
    /**
     * The names sort as text, so dimenRef10 to dimenRef19 sit between dimenRef1 and dimenRef2.
     */
    public static int dimenRef10 = 2131165362;
    public static int dimenRef11 = 2131165363;
    public static int dimenRef12 = 2131165364;
    public static int dimenRef13 = 2131165365;
    public static int dimenRef14 = 2131165366;
    public static int dimenRef15 = 2131165367;
    public static int dimenRef16 = 2131165368;
    public static int dimenRef17 = 2131165369;
    public static int dimenRef18 = 2131165373;
    public static int dimenRef19 = 2131165375;
    public static int dimenRef2 = 2131165351;
    public static int dimenRef3 = 2131165352;
    public static int dimenRef4 = 2131165356;
    public static int dimenRef5 = 2131165357;
    public static int dimenRef6 = 2131165358;
    public static int dimenRef7 = 2131165359;
    public static int dimenRef8 = 2131165360;
    public static int dimenRef9 = 2131165361;
}
