/*
 * Holds five int constants under an id grouping; other code reads them by field name.
 */
package com.sysato.comic.payment.gp;

public final class R$id {
    public static int id_7f0a0779 = 2131363705;
    public static int id_7f0a088a = 2131363978;
    public static int id_7f0a0aa8 = 2131364520;
    public static int id_7f0a0aa9 = 2131364521;
    public static int id_7f0a0aaa = 2131364522;
}
