/*
 * Integer constants for color resources, one of them toolbarTitleColor, the name the phone
 * activity reads for its toolbar title color.
 */
package com.bravovio.account;

public final class R$color
{
    public static int color_7f0600ce = 2131099854;
    public static int color_7f0604ae = 2131100846;
    public static int color_7f0604f7 = 2131100919;
    public static int toolbarTitleColor = 2131100952;
}
