/*
 * Holds fourteen colour resource identifiers as public static ints without final, so any code can
 * reassign them and each use reads the live value.
 */
package com.bravovio.comic.base.res;

public final class R$color {
    public static int colorRef1 = 2131099782;
    /**
     * colorRef10 to colorRef14 come before colorRef2 because the names are sorted as text.
     */
    public static int colorRef10 = 2131099802;
    public static int colorRef11 = 2131099803;
    public static int colorRef12 = 2131099804;
    public static int colorRef13 = 2131099806;
    public static int colorRef14 = 2131099807;
    public static int colorRef2 = 2131099784;
    public static int colorRef3 = 2131099785;
    public static int colorRef4 = 2131099787;
    public static int colorRef5 = 2131099788;
    public static int colorRef6 = 2131099789;
    public static int colorRef7 = 2131099794;
    public static int colorRef8 = 2131099797;
    public static int colorRef9 = 2131099798;
}
