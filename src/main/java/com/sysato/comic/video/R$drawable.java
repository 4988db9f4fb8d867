/*
 * Holds drawable resource identifiers as static int fields, each equal in decimal to its name's
 * hex suffix; the fields aren't final, so code that uses them reads the value at run time instead
 * of inlining it.
 */
package com.sysato.comic.video;

public final class R$drawable {

    /**
     * 0x7f08073e = 0x7f080000 (2131230720) + 0x73e (1854) = 2131232574.
     */
    public static int drawable_7f08073e = 2131232574;

    public static int drawable_7f08073f = 2131232575;

    public static int drawable_7f080745 = 2131232581;

    public static int drawable_7f080746 = 2131232582;

    public static int drawable_7f08074d = 2131232589;

    public static int drawable_7f08074e = 2131232590;

    public static int drawable_7f080751 = 2131232593;

    public static int drawable_7f080758 = 2131232600;

    public static int drawable_7f080759 = 2131232601;
}
