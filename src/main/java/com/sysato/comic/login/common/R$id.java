/*
 * Nine static int values, a through i, declared in ascending value order. None is final, so each
 * read fetches the field's current value.
 */
package com.sysato.comic.login.common;

public final class R$id {
    public static int a = 2131362348;
    public static int b = 2131362363;
    public static int c = 2131362574;
    public static int d = 2131362575;
    public static int e = 2131362576;
    public static int f = 2131363004;
    public static int g = 2131363159;
    public static int h = 2131363171;
    public static int i = 2131364121;
}
