/*
 * Lists nine layout resource ids. Eight are the consecutive values 2131558699 to 2131558706; the
 * ninth, 2131558864 with suffix 01d0, sits apart from the rest.
 */
package com.sysato.comic.comment;

public final class R$layout {
    public static int layout_7f0d012b = 2131558699;
    public static int layout_7f0d012c = 2131558700;
    public static int layout_7f0d012d = 2131558701;
    public static int layout_7f0d012e = 2131558702;
    public static int layout_7f0d012f = 2131558703;
    public static int layout_7f0d0130 = 2131558704;
    public static int layout_7f0d0131 = 2131558705;
    public static int layout_7f0d0132 = 2131558706;
    public static int layout_7f0d01d0 = 2131558864;
}
