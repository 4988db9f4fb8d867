/*
 * Holds four int constants with consecutive values under a drawable grouping, read by field name.
 */
package com.sysato.comic.reward;

public final class R$drawable {
    public static int drawable_7f080684 = 2131232388;
    public static int drawable_7f080685 = 2131232389;
    public static int drawable_7f080686 = 2131232390;
    public static int drawable_7f080687 = 2131232391;
}
