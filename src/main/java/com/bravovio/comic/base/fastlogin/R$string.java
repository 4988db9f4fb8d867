/*
 * Three integer string-resource identifiers for the fast login package, as static fields.
 */
package com.bravovio.comic.base.fastlogin;

public final class R$string {

    public static int fast_login_string_1 = 2131951899;

    public static int fast_login_string_2 = 2131951900;

    public static int fast_login_string_3 = 2131951901;
}
