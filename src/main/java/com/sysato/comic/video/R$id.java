/*
 * Holds view identifier values as static int fields, each equal in decimal to the hex suffix of
 * its name. The fields aren't final, so they aren't compile-time constants. Code that uses them
 * reads the value at run time, and they can't be used as switch case labels.
 */
package com.sysato.comic.video;

public final class R$id {

    /**
     * 0x7f0a0057 = 0x7f0a0000 (2131361792) + 0x57 (87) = 2131361879.
     */
    public static int id_7f0a0057 = 2131361879;

    public static int id_7f0a0242 = 2131362370;

    public static int id_7f0a0246 = 2131362374;

    public static int id_7f0a0286 = 2131362438;

    public static int id_7f0a02bd = 2131362493;

    public static int id_7f0a02be = 2131362494;

    public static int id_7f0a02e0 = 2131362528;

    public static int id_7f0a0326 = 2131362598;

    public static int id_7f0a0330 = 2131362608;

    public static int id_7f0a0372 = 2131362674;

    public static int id_7f0a0373 = 2131362675;

    public static int id_7f0a0379 = 2131362681;

    public static int id_7f0a037a = 2131362682;

    public static int id_7f0a037d = 2131362685;

    public static int id_7f0a0393 = 2131362707;

    public static int id_7f0a03a6 = 2131362726;

    public static int id_7f0a03ad = 2131362733;

    public static int id_7f0a03c4 = 2131362756;

    public static int id_7f0a03c5 = 2131362757;

    public static int id_7f0a03c7 = 2131362759;

    public static int id_7f0a0406 = 2131362822;

    public static int id_7f0a0421 = 2131362849;

    public static int id_7f0a042e = 2131362862;

    public static int id_7f0a0434 = 2131362868;

    public static int id_7f0a0436 = 2131362870;

    public static int id_7f0a043a = 2131362874;

    public static int id_7f0a043c = 2131362876;

    public static int id_7f0a0444 = 2131362884;

    public static int id_7f0a0446 = 2131362886;

    public static int id_7f0a044e = 2131362894;

    public static int id_7f0a04cf = 2131363023;

    public static int id_7f0a04d2 = 2131363026;

    public static int id_7f0a04d6 = 2131363030;

    public static int id_7f0a04e7 = 2131363047;

    public static int id_7f0a04e9 = 2131363049;

    /**
     * 0x04fa through 0x04ff are six consecutive entries, so their values run from 2131363066 to
     * 2131363071 with no gaps.
     */
    public static int id_7f0a04fa = 2131363066;

    public static int id_7f0a04fb = 2131363067;

    public static int id_7f0a04fc = 2131363068;

    public static int id_7f0a04fd = 2131363069;

    public static int id_7f0a04fe = 2131363070;

    public static int id_7f0a04ff = 2131363071;

    public static int id_7f0a0502 = 2131363074;

    public static int id_7f0a0522 = 2131363106;

    public static int id_7f0a053b = 2131363131;

    public static int id_7f0a0550 = 2131363152;

    public static int id_7f0a056c = 2131363180;

    public static int id_7f0a0578 = 2131363192;

    public static int id_7f0a058e = 2131363214;

    public static int id_7f0a05b7 = 2131363255;

    public static int id_7f0a05bd = 2131363261;

    public static int id_7f0a05d2 = 2131363282;

    public static int id_7f0a05d5 = 2131363285;

    public static int id_7f0a05d9 = 2131363289;

    public static int id_7f0a05f7 = 2131363319;

    public static int id_7f0a06ee = 2131363566;

    public static int id_7f0a0731 = 2131363633;

    public static int id_7f0a0770 = 2131363696;

    public static int id_7f0a078f = 2131363727;

    public static int id_7f0a07c4 = 2131363780;

    public static int id_7f0a07c5 = 2131363781;

    public static int id_7f0a07c7 = 2131363783;

    public static int id_7f0a07c8 = 2131363784;

    /**
     * 0x07cc through 0x07d2 are seven consecutive entries, with values from 2131363788 to
     * 2131363794.
     */
    public static int id_7f0a07cc = 2131363788;

    public static int id_7f0a07cd = 2131363789;

    public static int id_7f0a07ce = 2131363790;

    public static int id_7f0a07cf = 2131363791;

    public static int id_7f0a07d0 = 2131363792;

    public static int id_7f0a07d1 = 2131363793;

    public static int id_7f0a07d2 = 2131363794;

    public static int id_7f0a088d = 2131363981;

    public static int id_7f0a08ad = 2131364013;

    public static int id_7f0a08ae = 2131364014;

    public static int id_7f0a08e7 = 2131364071;

    public static int id_7f0a0904 = 2131364100;

    public static int id_7f0a0905 = 2131364101;

    public static int id_7f0a0908 = 2131364104;

    public static int id_7f0a0909 = 2131364105;

    public static int id_7f0a090a = 2131364106;

    public static int id_7f0a0975 = 2131364213;

    public static int id_7f0a0980 = 2131364224;

    public static int id_7f0a09b4 = 2131364276;

    public static int id_7f0a09bb = 2131364283;

    public static int id_7f0a09c6 = 2131364294;

    public static int id_7f0a09fd = 2131364349;

    public static int id_7f0a0a31 = 2131364401;

    public static int id_7f0a0a6f = 2131364463;

    public static int id_7f0a0a70 = 2131364464;

    public static int id_7f0a0a71 = 2131364465;

    /**
     * 0x0a72 is the highest entry in this class: 2131361792 + 2674 = 2131364466.
     */
    public static int id_7f0a0a72 = 2131364466;
}
