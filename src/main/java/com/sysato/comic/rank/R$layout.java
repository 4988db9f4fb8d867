/*
 * Holds four int constants with consecutive values under a layout grouping, read by field name.
 */
package com.sysato.comic.rank;

public final class R$layout {
    public static int layout_7f0d02bc = 2131559100;
    public static int layout_7f0d02bd = 2131559101;
    public static int layout_7f0d02be = 2131559102;
    public static int layout_7f0d02bf = 2131559103;
}
