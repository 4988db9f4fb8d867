package com.sysato.comic.local;

/**
 * Declares six non-final string ids whose values rise with their names, with a gap between
 * fourthString and fifthString.
 */
public final class R$string {
    public static int firstString = 2131952681;
    public static int secondString = 2131952682;
    public static int thirdString = 2131952683;
    public static int fourthString = 2131952684;
    public static int fifthString = 2131952688;
    public static int sixthString = 2131952689;
}
