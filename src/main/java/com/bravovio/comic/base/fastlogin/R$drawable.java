/*
 * Four integer drawable-resource identifiers for the fast login package, stored as static fields.
 */
package com.bravovio.comic.base.fastlogin;

public final class R$drawable {

    public static int fast_login_drawable_1 = 2131231188;

    public static int fast_login_drawable_2 = 2131231189;

    public static int fast_login_drawable_3 = 2131231190;

    public static int fast_login_drawable_4 = 2131231191;
}
