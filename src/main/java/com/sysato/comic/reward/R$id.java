/*
 * Holds twenty-one int constants under an id grouping, read by field name; the values rise in
 * field order.
 */
package com.sysato.comic.reward;

public final class R$id {
    public static int id_7f0a0553 = 2131363155;
    public static int id_7f0a0554 = 2131363156;
    public static int id_7f0a0572 = 2131363186;
    public static int id_7f0a08b3 = 2131364019;
    public static int id_7f0a08b4 = 2131364020;
    public static int id_7f0a08b6 = 2131364022;
    public static int id_7f0a08b7 = 2131364023;
    public static int id_7f0a08b8 = 2131364024;
    public static int id_7f0a08b9 = 2131364025;
    /**
     * These five fields take consecutive values, 2131364028 through 2131364032.
     */
    public static int id_7f0a08bc = 2131364028;
    public static int id_7f0a08bd = 2131364029;
    public static int id_7f0a08be = 2131364030;
    public static int id_7f0a08bf = 2131364031;
    public static int id_7f0a08c0 = 2131364032;
    /**
     * These five fields, ending at id_7f0a08c7, take consecutive values 2131364035 through
     * 2131364039.
     */
    public static int id_7f0a08c3 = 2131364035;
    public static int id_7f0a08c4 = 2131364036;
    public static int id_7f0a08c5 = 2131364037;
    public static int id_7f0a08c6 = 2131364038;
    public static int id_7f0a08c7 = 2131364039;
    public static int id_7f0a0a58 = 2131364440;
    public static int id_7f0a0a5b = 2131364443;
}
