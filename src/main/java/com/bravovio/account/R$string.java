/*
 * Integer constants for string resources, including the dialog message and action bar title the
 * activities use.
 */
package com.bravovio.account;

public final class R$string
{
    public static int string_7f13002d = 2131951661;
    /**
     * Message given to the type 1 dialog in createFragment.
     */
    public static int dialogMessage = 2131951865;
    public static int string_7f1300fa = 2131951866;
    public static int string_7f1302a6 = 2131952294;
    public static int string_7f130407 = 2131952647;
    /**
     * Title the phone activity sets on its action bar.
     */
    public static int actionBarTitle = 2131952667;
    public static int string_7f130560 = 2131952992;
    public static int string_7f1305a3 = 2131953059;
    public static int string_7f1305a7 = 2131953063;
    public static int string_7f1305f8 = 2131953144;
    public static int string_7f1306bd = 2131953341;
}
