/*
 * Maps three color names to int resource ids that callers look up by name.
 */
package com.sysato.comic.comment;

public final class R$color {
    public static int color_7f060124 = 2131099940;
    public static int color_7f060125 = 2131099941;
    public static int color_7f060126 = 2131099942;
}
