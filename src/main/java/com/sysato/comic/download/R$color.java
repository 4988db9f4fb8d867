/*
 * Holds one color resource ID in a public static, non-final int.
 */
package com.sysato.comic.download;

public final class R$color {
    // 定义一个颜色资源ID
    public static int colorRes1 = 2131100024;
}
