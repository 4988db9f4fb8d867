/*
 * Holds eight int constants under a layout grouping, read by field name; their values run
 * consecutively from 2131559106 to 2131559113.
 */
package com.sysato.comic.reward;

public final class R$layout {
    public static int layout_7f0d02c2 = 2131559106;
    public static int layout_7f0d02c3 = 2131559107;
    public static int layout_7f0d02c4 = 2131559108;
    public static int layout_7f0d02c5 = 2131559109;
    public static int layout_7f0d02c6 = 2131559110;
    public static int layout_7f0d02c7 = 2131559111;
    public static int layout_7f0d02c8 = 2131559112;
    public static int layout_7f0d02c9 = 2131559113;
}
