/*
 * Supplies view id values for the community package, read by field name wherever a view is looked
 * up. Every value equals 0x7F0A0000 = 2131361792 plus the hex suffix of its field name, so names
 * and values can be checked against each other. The ten names shared with the comment package's id
 * table, such as id_7f0a0572 and id_7f0a0a1a, hold the same values there, so either class resolves
 * those views to one number.
 */
package com.sysato.comic.community;

/**
 * The fields are mutable statics, not compile-time constants. Code that uses them reads them at
 * run time and cannot put them in switch case labels.
 */
public final class R$id {
    /**
     * Declaration order interleaves several value ranges instead of rising. This has no effect on
     * lookups, which go by field name.
     */
    public static int id_7f0a0563 = 2131363171;
    /**
     * From here, every other line steps from 084b to 085a: sixteen consecutive ids, 2131363915 to
     * 2131363930.
     */
    public static int id_7f0a084b = 2131363915;
    /**
     * Shared with the comment package's table at the same value. 0x0572 is 1394, and 2131361792 +
     * 1394 = 2131363186.
     */
    public static int id_7f0a0572 = 2131363186;
    public static int id_7f0a084c = 2131363916;
    public static int id_7f0a0579 = 2131363193;
    public static int id_7f0a084d = 2131363917;
    public static int id_7f0a057f = 2131363199;
    public static int id_7f0a084e = 2131363918;
    public static int id_7f0a0580 = 2131363200;
    public static int id_7f0a084f = 2131363919;
    public static int id_7f0a0582 = 2131363202;
    public static int id_7f0a0850 = 2131363920;
    public static int id_7f0a0584 = 2131363204;
    public static int id_7f0a0851 = 2131363921;
    public static int id_7f0a0586 = 2131363206;
    public static int id_7f0a0852 = 2131363922;
    public static int id_7f0a0587 = 2131363207;
    public static int id_7f0a0853 = 2131363923;
    public static int id_7f0a0588 = 2131363208;
    public static int id_7f0a0854 = 2131363924;
    public static int id_7f0a058a = 2131363210;
    public static int id_7f0a0855 = 2131363925;
    public static int id_7f0a058c = 2131363212;
    public static int id_7f0a0856 = 2131363926;
    public static int id_7f0a058f = 2131363215;
    public static int id_7f0a0857 = 2131363927;
    public static int id_7f0a059b = 2131363227;
    public static int id_7f0a0858 = 2131363928;
    public static int id_7f0a059c = 2131363228;
    public static int id_7f0a0859 = 2131363929;
    public static int id_7f0a05d2 = 2131363282;
    public static int id_7f0a085a = 2131363930;
    public static int id_7f0a05da = 2131363290;
    public static int id_7f0a086a = 2131363946;
    public static int id_7f0a06f5 = 2131363573;
    public static int id_7f0a086b = 2131363947;
    public static int id_7f0a07c0 = 2131363776;
    public static int id_7f0a086c = 2131363948;
    public static int id_7f0a07c2 = 2131363778;
    public static int id_7f0a086d = 2131363949;
    /**
     * From here the names 07db through 07ef recur on every second or third line. Together they
     * form 21 consecutive values, 2131363803 to 2131363823.
     */
    public static int id_7f0a07db = 2131363803;
    public static int id_7f0a0897 = 2131363991;
    public static int id_7f0a07dc = 2131363804;
    public static int id_7f0a091a = 2131364122;
    public static int id_7f0a07dd = 2131363805;
    public static int id_7f0a094a = 2131364170;
    public static int id_7f0a07de = 2131363806;
    public static int id_7f0a094b = 2131364171;
    public static int id_7f0a07df = 2131363807;
    public static int id_7f0a095a = 2131364186;
    public static int id_7f0a07e0 = 2131363808;
    public static int id_7f0a0973 = 2131364211;
    /**
     * This is the smallest value in the class: 2131361792 + 0x46 (70) = 2131361862.
     */
    public static int id_7f0a0046 = 2131361862;
    public static int id_7f0a07e1 = 2131363809;
    public static int id_7f0a0983 = 2131364227;
    public static int id_7f0a004a = 2131361866;
    public static int id_7f0a07e2 = 2131363810;
    public static int id_7f0a09be = 2131364286;
    public static int id_7f0a02e2 = 2131362530;
    public static int id_7f0a07e3 = 2131363811;
    public static int id_7f0a09c0 = 2131364288;
    public static int id_7f0a02e3 = 2131362531;
    public static int id_7f0a07e4 = 2131363812;
    public static int id_7f0a09c2 = 2131364290;
    public static int id_7f0a02e4 = 2131362532;
    public static int id_7f0a07e5 = 2131363813;
    public static int id_7f0a09c3 = 2131364291;
    public static int id_7f0a0300 = 2131362560;
    public static int id_7f0a07e6 = 2131363814;
    public static int id_7f0a09ee = 2131364334;
    public static int id_7f0a0321 = 2131362593;
    public static int id_7f0a07e7 = 2131363815;
    public static int id_7f0a09f0 = 2131364336;
    public static int id_7f0a0322 = 2131362594;
    public static int id_7f0a07e8 = 2131363816;
    public static int id_7f0a09f1 = 2131364337;
    public static int id_7f0a0324 = 2131362596;
    public static int id_7f0a07e9 = 2131363817;
    public static int id_7f0a09f2 = 2131364338;
    public static int id_7f0a0325 = 2131362597;
    public static int id_7f0a07ea = 2131363818;
    public static int id_7f0a09f5 = 2131364341;
    public static int id_7f0a0355 = 2131362645;
    public static int id_7f0a07eb = 2131363819;
    public static int id_7f0a09fe = 2131364350;
    public static int id_7f0a0367 = 2131362663;
    public static int id_7f0a07ec = 2131363820;
    public static int id_7f0a0a03 = 2131364355;
    public static int id_7f0a040c = 2131362828;
    public static int id_7f0a07ed = 2131363821;
    /**
     * id_7f0a0a06 holds 2131364358 here and in the comment package, so both tables name the same
     * view.
     */
    public static int id_7f0a0a06 = 2131364358;
    public static int id_7f0a0489 = 2131362953;
    public static int id_7f0a07ee = 2131363822;
    public static int id_7f0a0a08 = 2131364360;
    public static int id_7f0a04ca = 2131363018;
    public static int id_7f0a07ef = 2131363823;
    public static int id_7f0a0a09 = 2131364361;
    public static int id_7f0a04cd = 2131363021;
    public static int id_7f0a07f2 = 2131363826;
    public static int id_7f0a0a14 = 2131364372;
    public static int id_7f0a04d0 = 2131363024;
    public static int id_7f0a0839 = 2131363897;
    public static int id_7f0a0a15 = 2131364373;
    public static int id_7f0a04d5 = 2131363029;
    public static int id_7f0a083c = 2131363900;
    public static int id_7f0a0a16 = 2131364374;
    public static int id_7f0a04db = 2131363035;
    /**
     * The names 0843 through 084a appear on every third line to the end of the class. They
     * continue without a gap into 084b near the top, giving 24 consecutive values from 2131363907
     * to 2131363930.
     */
    public static int id_7f0a0843 = 2131363907;
    public static int id_7f0a0a19 = 2131364377;
    public static int id_7f0a04e0 = 2131363040;
    public static int id_7f0a0844 = 2131363908;
    public static int id_7f0a0a1a = 2131364378;
    public static int id_7f0a04e1 = 2131363041;
    public static int id_7f0a0845 = 2131363909;
    public static int id_7f0a0a1d = 2131364381;
    public static int id_7f0a04e2 = 2131363042;
    public static int id_7f0a0846 = 2131363910;
    public static int id_7f0a0a29 = 2131364393;
    public static int id_7f0a04e3 = 2131363043;
    public static int id_7f0a0847 = 2131363911;
    public static int id_7f0a0a35 = 2131364405;
    public static int id_7f0a0519 = 2131363097;
    public static int id_7f0a0848 = 2131363912;
    public static int id_7f0a0a3f = 2131364415;
    public static int id_7f0a0522 = 2131363106;
    public static int id_7f0a0849 = 2131363913;
    public static int id_7f0a0a7a = 2131364474;
    public static int id_7f0a0532 = 2131363122;
    public static int id_7f0a084a = 2131363914;
    /**
     * This is the largest value in the class: 2131361792 + 0xAAB (2731) = 2131364523.
     */
    public static int id_7f0a0aab = 2131364523;
}
