/*
 * Holds thirty-five view ID values as public static, non-final ints; every value is distinct, so
 * each field can name a single view without clashing with another field here.
 */
package com.sysato.comic.download;

public final class R$id {
    // 定义多个视图ID资源
    public static int idRes1 = 2131363718;
    public static int idRes2 = 2131363719;
    public static int idRes3 = 2131363720;
    public static int idRes4 = 2131363721;
    public static int idRes5 = 2131363722;
    public static int idRes6 = 2131363725;
    public static int idRes7 = 2131363726;
    public static int idRes8 = 2131364215;
    public static int idRes9 = 2131364216;
    /**
     * Field numbers do not follow value order: idRes10 through idRes26 hold smaller values than
     * idRes1 through idRes9, and idRes27 through idRes35 fill the run just below idRes1.
     */
    public static int idRes10 = 2131362344;
    public static int idRes11 = 2131362665;
    public static int idRes12 = 2131362760;
    public static int idRes13 = 2131362808;
    public static int idRes14 = 2131362809;
    public static int idRes15 = 2131362810;
    public static int idRes16 = 2131362849;
    public static int idRes17 = 2131362867;
    public static int idRes18 = 2131362887;
    public static int idRes19 = 2131362888;
    public static int idRes20 = 2131362889;
    public static int idRes21 = 2131362890;
    public static int idRes22 = 2131362891;
    public static int idRes23 = 2131362892;
    public static int idRes24 = 2131362893;
    public static int idRes25 = 2131363075;
    public static int idRes26 = 2131363282;
    public static int idRes27 = 2131363709;
    public static int idRes28 = 2131363710;
    public static int idRes29 = 2131363711;
    public static int idRes30 = 2131363712;
    public static int idRes31 = 2131363713;
    public static int idRes32 = 2131363714;
    public static int idRes33 = 2131363715;
    public static int idRes34 = 2131363716;
    public static int idRes35 = 2131363717;
}
