/*
 * Integer constants for view and menu item ids; the activities read three of these names.
 */
package com.bravovio.account;

public final class R$id
{
    public static int id_7f0a003a = 2131361850;
    /**
     * Matched in onOptionsItemSelected to confirm and finish with a result.
     */
    public static int confirmButton = 2131361915;
    public static int id_7f0a0296 = 2131362454;
    /**
     * The container that showFragment and replaceFragment replace into.
     */
    public static int fragmentContainer = 2131362660;
    public static int id_7f0a0366 = 2131362662;
    public static int id_7f0a0368 = 2131362664;
    public static int id_7f0a0526 = 2131363110;
    public static int id_7f0a0554 = 2131363156;
    public static int id_7f0a0562 = 2131363170;
    public static int id_7f0a0569 = 2131363177;
    public static int id_7f0a05c0 = 2131363264;
    public static int id_7f0a0762 = 2131363682;
    public static int id_7f0a07f6 = 2131363830;
    public static int id_7f0a0897 = 2131363991;
    public static int id_7f0a094e = 2131364174;
    /**
     * Bound as the action bar on the phone activity and hidden on the TV one.
     */
    public static int toolbar = 2131364286;
    public static int id_7f0a09d0 = 2131364304;
    public static int id_7f0a09ea = 2131364330;
    public static int id_7f0a09eb = 2131364331;
    public static int id_7f0a09ed = 2131364333;
    public static int id_7f0a0a07 = 2131364359;
    public static int id_7f0a0a15 = 2131364373;
    public static int id_7f0a0a17 = 2131364375;
    public static int id_7f0a0a1d = 2131364381;
    public static int id_7f0a0a2b = 2131364395;
}
