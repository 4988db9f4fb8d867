/*
 * Holds a single non-final public static int constant named a.
 */
package com.sysato.comic.home;

public final class R$style {

    public static int a = 2132017512;
}
