/*
 * Holds eighteen int constants under an id grouping, read by field name; the values rise in field
 * order.
 */
package com.sysato.comic.rank;

public final class R$id {
    public static int id_7f0a02ef = 2131362543;
    public static int id_7f0a044d = 2131362893;
    public static int id_7f0a05db = 2131363291;
    /**
     * This field and the nine after it take consecutive values, 2131363931 through 2131363940.
     */
    public static int id_7f0a085b = 2131363931;
    public static int id_7f0a085c = 2131363932;
    public static int id_7f0a085d = 2131363933;
    public static int id_7f0a085e = 2131363934;
    public static int id_7f0a085f = 2131363935;
    public static int id_7f0a0860 = 2131363936;
    public static int id_7f0a0861 = 2131363937;
    public static int id_7f0a0862 = 2131363938;
    public static int id_7f0a0863 = 2131363939;
    public static int id_7f0a0864 = 2131363940;
    public static int id_7f0a0866 = 2131363942;
    public static int id_7f0a0867 = 2131363943;
    public static int id_7f0a0987 = 2131364231;
    public static int id_7f0a09c2 = 2131364290;
    public static int id_7f0a0a7a = 2131364474;
}
