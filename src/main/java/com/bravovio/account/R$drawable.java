/*
 * Integer constants for drawable resources; the activities and provider here use none of them.
 */
package com.bravovio.account;

public final class R$drawable
{
    public static int drawable_7f0801cd = 2131231181;
    public static int drawable_7f080711 = 2131232529;
    public static int drawable_7f080712 = 2131232530;
    public static int drawable_7f080713 = 2131232531;
    public static int drawable_7f080714 = 2131232532;
    public static int drawable_7f080715 = 2131232533;
    public static int drawable_7f080719 = 2131232537;
}
