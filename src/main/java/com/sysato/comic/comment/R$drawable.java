/*
 * Names four drawable resource ids, and each name ends in its value written in hex.
 */
package com.sysato.comic.comment;

public final class R$drawable {
    public static int drawable_7f080383 = 2131231619;
    public static int drawable_7f080389 = 2131231625;
    public static int drawable_7f0804dc = 2131231964;
    public static int drawable_7f0804dd = 2131231965;
}
