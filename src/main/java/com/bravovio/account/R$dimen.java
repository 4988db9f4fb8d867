/*
 * Integer constants for dimension resources; none of these names are read by the activities or
 * provider in this package.
 */
package com.bravovio.account;

public final class R$dimen
{
    public static int dimen_7f070082 = 2131165314;
    public static int dimen_7f07013a = 2131165498;
    public static int dimen_7f07013b = 2131165499;
    public static int dimen_7f0701b7 = 2131165623;
    public static int dimen_7f0704e0 = 2131166432;
    public static int dimen_7f0704e1 = 2131166433;
    public static int dimen_7f0704e3 = 2131166435;
    public static int dimen_7f0704e4 = 2131166436;
    public static int dimen_7f0704e7 = 2131166439;
    public static int dimen_7f0704e8 = 2131166440;
    public static int dimen_7f0704e9 = 2131166441;
    public static int dimen_7f0704ea = 2131166442;
}
