/*
 * Maps twelve drawable names to resource ids, each equal to the field's hex suffix written in
 * decimal.
 */
package com.sysato.comic.community;

public final class R$drawable {
    /**
     * 0x03A2 is 930 and 0x7F080000 is 2131230720, so 2131230720 + 930 = 2131231650.
     */
    public static int drawable_7f0803a2 = 2131231650;
    public static int drawable_7f0803a6 = 2131231654;
    public static int drawable_7f0803a9 = 2131231657;
    public static int drawable_7f0803aa = 2131231658;
    public static int drawable_7f0803b0 = 2131231664;
    public static int drawable_7f0803b1 = 2131231665;
    public static int drawable_7f0803b2 = 2131231666;
    public static int drawable_7f0803b3 = 2131231667;
    public static int drawable_7f0803bb = 2131231675;
    public static int drawable_7f0803c2 = 2131231682;
    public static int drawable_7f0803c4 = 2131231684;
    public static int drawable_7f0803c6 = 2131231686;
}
