/*
 * Holds string resource identifiers as non-final static int fields, each the decimal form of its
 * name's hex suffix. Because they aren't compile-time constants, code that uses them reads them at
 * run time and can't use them as switch labels.
 */
package com.sysato.comic.video;

public final class R$string {

    /**
     * 0x7f1305c0 = 0x7f130000 (2131951616) + 0x5c0 (1472) = 2131953088.
     */
    public static int string_7f1305c0 = 2131953088;

    /**
     * 0x06ca through 0x06db form one unbroken run of 18 entries, with values from 2131953354 to
     * 2131953371.
     */
    public static int string_7f1306ca = 2131953354;

    public static int string_7f1306cb = 2131953355;

    public static int string_7f1306cc = 2131953356;

    public static int string_7f1306cd = 2131953357;

    public static int string_7f1306ce = 2131953358;

    public static int string_7f1306cf = 2131953359;

    public static int string_7f1306d0 = 2131953360;

    public static int string_7f1306d1 = 2131953361;

    public static int string_7f1306d2 = 2131953362;

    public static int string_7f1306d3 = 2131953363;

    public static int string_7f1306d4 = 2131953364;

    public static int string_7f1306d5 = 2131953365;

    public static int string_7f1306d6 = 2131953366;

    public static int string_7f1306d7 = 2131953367;

    public static int string_7f1306d8 = 2131953368;

    public static int string_7f1306d9 = 2131953369;

    public static int string_7f1306da = 2131953370;

    public static int string_7f1306db = 2131953371;

    /**
     * 0x06e6 through 0x06ec are seven consecutive entries, with values from 2131953382 to
     * 2131953388.
     */
    public static int string_7f1306e6 = 2131953382;

    public static int string_7f1306e7 = 2131953383;

    public static int string_7f1306e8 = 2131953384;

    public static int string_7f1306e9 = 2131953385;

    public static int string_7f1306ea = 2131953386;

    public static int string_7f1306eb = 2131953387;

    public static int string_7f1306ec = 2131953388;
}
