/*
 * Holds twelve dimension resource ids. Their values run without a gap from 2131165527 to
 * 2131165538, one for each hex suffix from 0157 to 0162.
 */
package com.sysato.comic.comment;

public final class R$dimen {
    /**
     * 0x7F070000 is 2131165184, and 0x157 is 343, so this value is 2131165527. Every name here
     * ends in its own value written in hex.
     */
    public static int dimen_7f070157 = 2131165527;
    public static int dimen_7f070158 = 2131165528;
    public static int dimen_7f070159 = 2131165529;
    public static int dimen_7f07015a = 2131165530;
    public static int dimen_7f07015b = 2131165531;
    public static int dimen_7f07015c = 2131165532;
    public static int dimen_7f07015d = 2131165533;
    public static int dimen_7f07015e = 2131165534;
    public static int dimen_7f07015f = 2131165535;
    public static int dimen_7f070160 = 2131165536;
    public static int dimen_7f070161 = 2131165537;
    public static int dimen_7f070162 = 2131165538;
}
