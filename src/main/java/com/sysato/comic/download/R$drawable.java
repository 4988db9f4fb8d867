/*
 * Holds six drawable resource IDs; the fields are public static and non-final, so readers see
 * whatever value is held at run time.
 */
package com.sysato.comic.download;

public final class R$drawable {
    // 定义六个Drawable资源ID
    public static int drawableRes1 = 2131231734;
    public static int drawableRes2 = 2131231735;
    public static int drawableRes3 = 2131231739;
    public static int drawableRes4 = 2131231740;
    public static int drawableRes5 = 2131231741;
    public static int drawableRes6 = 2131231742;
}
