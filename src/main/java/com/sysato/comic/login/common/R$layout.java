/*
 * Three static int values, a to c, each one above the last.
 */
package com.sysato.comic.login.common;

public final class R$layout {
    public static int a = 2131558889;
    public static int b = 2131558890;
    public static int c = 2131558891;
}
