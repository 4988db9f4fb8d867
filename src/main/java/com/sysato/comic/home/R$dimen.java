/*
 * Holds four non-final public static int constants named a to d.
 */
package com.sysato.comic.home;

public final class R$dimen {

    public static int a = 2131165683;
    public static int b = 2131165684;
    public static int c = 2131165686;
    public static int d = 2131165687;
}
