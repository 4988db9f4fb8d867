/*
 * Holds twelve animation resource identifiers in public static ints that are not final. Because
 * they are not compile-time constants, each use reads the current value at run time, any code may
 * reassign one, and none can serve as a switch case label.
 */
package com.bravovio.comic.base.res;

public final class R$anim {
    public static int animRef1 = 2130771987;
    public static int animRef10 = 2130771998;
    public static int animRef11 = 2130771999;
    public static int animRef12 = 2130772000;
    public static int animRef2 = 2130771988;
    public static int animRef3 = 2130771989;
    public static int animRef4 = 2130771990;
    public static int animRef5 = 2130771991;
    public static int animRef6 = 2130771992;
    public static int animRef7 = 2130771993;
    /**
     * animRef8 is 2130771995, two above animRef7, so neighbouring names need not hold neighbouring
     * values.
     */
    public static int animRef8 = 2130771995;
    public static int animRef9 = 2130771996;
}
