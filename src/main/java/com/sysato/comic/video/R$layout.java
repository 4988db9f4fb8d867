/*
 * Holds layout resource identifiers as non-final static int fields, each the decimal form of its
 * name's hex suffix, so code that uses them reads the value at run time rather than inlining it.
 */
package com.sysato.comic.video;

public final class R$layout {

    /**
     * 0x7f0d0025 = 0x7f0d0000 (2131558400) + 0x25 (37) = 2131558437.
     */
    public static int layout_7f0d0025 = 2131558437;

    public static int layout_7f0d016f = 2131558767;

    public static int layout_7f0d01bd = 2131558845;

    public static int layout_7f0d01be = 2131558846;

    public static int layout_7f0d01cf = 2131558863;

    public static int layout_7f0d01df = 2131558879;

    public static int layout_7f0d01e0 = 2131558880;

    public static int layout_7f0d02ec = 2131559148;

    public static int layout_7f0d02ee = 2131559150;

    public static int layout_7f0d02ef = 2131559151;

    public static int layout_7f0d02f4 = 2131559156;

    public static int layout_7f0d02f6 = 2131559158;

    public static int layout_7f0d02f7 = 2131559159;

    public static int layout_7f0d02f8 = 2131559160;
}
