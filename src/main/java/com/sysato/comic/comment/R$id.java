/*
 * Gives view id values to the comment package. Ten of these names, such as id_7f0a0588, also
 * appear in the community package's id table with the same values, so a view found through either
 * class matches one number.
 */
package com.sysato.comic.comment;

/**
 * The fields are static but not final. Each use therefore reads the field at run time instead of
 * inlining a constant, and none of them can serve as a switch case label.
 */
public final class R$id {
    /**
     * Suffix 0x0588 is 1416, and 0x7F0A0000 is 2131361792, so the value is 2131361792 + 1416 =
     * 2131363208.
     */
    public static int id_7f0a0588 = 2131363208;
    public static int id_7f0a0757 = 2131363671;
    public static int id_7f0a0897 = 2131363991;
    public static int id_7f0a08a0 = 2131364000;
    public static int id_7f0a08a1 = 2131364001;
    public static int id_7f0a08a2 = 2131364002;
    public static int id_7f0a08a3 = 2131364003;
    public static int id_7f0a08a4 = 2131364004;
    public static int id_7f0a08a5 = 2131364005;
    public static int id_7f0a08a6 = 2131364006;
    public static int id_7f0a08a7 = 2131364007;
    public static int id_7f0a08ab = 2131364011;
    public static int id_7f0a0918 = 2131364120;
    public static int id_7f0a0983 = 2131364227;
    public static int id_7f0a09be = 2131364286;
    public static int id_7f0a0a06 = 2131364358;
    public static int id_7f0a0a1a = 2131364378;
    /**
     * Entries are not in ascending order. Field order has no effect, since each field is reached
     * by name.
     */
    public static int id_7f0a02c2 = 2131362498;
    public static int id_7f0a0330 = 2131362608;
    public static int id_7f0a0342 = 2131362626;
    public static int id_7f0a0343 = 2131362627;
    public static int id_7f0a0344 = 2131362628;
    public static int id_7f0a0345 = 2131362629;
    public static int id_7f0a0346 = 2131362630;
    public static int id_7f0a0349 = 2131362633;
    public static int id_7f0a034b = 2131362635;
    public static int id_7f0a034c = 2131362636;
    public static int id_7f0a034d = 2131362637;
    public static int id_7f0a034e = 2131362638;
    public static int id_7f0a034f = 2131362639;
    public static int id_7f0a0350 = 2131362640;
    public static int id_7f0a0351 = 2131362641;
    public static int id_7f0a0352 = 2131362642;
    public static int id_7f0a0354 = 2131362644;
    public static int id_7f0a040f = 2131362831;
    public static int id_7f0a0416 = 2131362838;
    public static int id_7f0a0419 = 2131362841;
    public static int id_7f0a04cc = 2131363020;
    public static int id_7f0a0572 = 2131363186;
    public static int id_7f0a0576 = 2131363190;
    public static int id_7f0a057f = 2131363199;
    public static int id_7f0a0586 = 2131363206;
    public static int id_7f0a0587 = 2131363207;
}
