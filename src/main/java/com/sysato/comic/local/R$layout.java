/*
 * Declares seven non-final layout ids whose values rise with their ordinal names, with gaps after
 * secondLayout and after sixthLayout.
 */
package com.sysato.comic.local;

public final class R$layout {
    public static int firstLayout = 2131558433;
    public static int secondLayout = 2131558434;
    public static int thirdLayout = 2131558883;
    public static int fourthLayout = 2131558884;
    public static int fifthLayout = 2131558885;
    public static int sixthLayout = 2131558886;
    public static int seventhLayout = 2131558888;
}
