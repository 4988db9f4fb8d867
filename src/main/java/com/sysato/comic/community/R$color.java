/*
 * Provides five color resource ids for the community package. For example, 0x7F060134 =
 * 2131099956, and the others follow their own suffixes the same way.
 */
package com.sysato.comic.community;

public final class R$color {
    public static int color_7f060134 = 2131099956;
    public static int color_7f060135 = 2131099957;
    public static int color_7f060137 = 2131099959;
    public static int color_7f060138 = 2131099960;
    public static int color_7f060139 = 2131099961;
}
