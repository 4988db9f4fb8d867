/*
 * Assigns layout resource ids to the community package's layouts. Twenty-eight names, 0133 to
 * 014e, map to the unbroken run 2131558707 through 2131558734. The two highest are declared first,
 * but field order changes no value.
 */
package com.sysato.comic.community;

public final class R$layout {
    /**
     * 014d and 014e follow 014c in value even though they are declared above it.
     */
    public static int layout_7f0d014d = 2131558733;
    public static int layout_7f0d014e = 2131558734;
    /**
     * 0x7F0D0000 is 2131558400, and 0x133 is 307, which gives 2131558707, the lowest entry here.
     */
    public static int layout_7f0d0133 = 2131558707;
    public static int layout_7f0d0134 = 2131558708;
    public static int layout_7f0d0135 = 2131558709;
    public static int layout_7f0d0136 = 2131558710;
    public static int layout_7f0d0137 = 2131558711;
    public static int layout_7f0d0138 = 2131558712;
    public static int layout_7f0d0139 = 2131558713;
    public static int layout_7f0d013a = 2131558714;
    public static int layout_7f0d013b = 2131558715;
    public static int layout_7f0d013c = 2131558716;
    public static int layout_7f0d013d = 2131558717;
    public static int layout_7f0d013e = 2131558718;
    public static int layout_7f0d013f = 2131558719;
    public static int layout_7f0d0140 = 2131558720;
    public static int layout_7f0d0141 = 2131558721;
    public static int layout_7f0d0142 = 2131558722;
    public static int layout_7f0d0143 = 2131558723;
    public static int layout_7f0d0144 = 2131558724;
    public static int layout_7f0d0145 = 2131558725;
    public static int layout_7f0d0146 = 2131558726;
    public static int layout_7f0d0147 = 2131558727;
    public static int layout_7f0d0148 = 2131558728;
    public static int layout_7f0d0149 = 2131558729;
    public static int layout_7f0d014a = 2131558730;
    public static int layout_7f0d014b = 2131558731;
    public static int layout_7f0d014c = 2131558732;
}
