/*
 * Holds four layout resource IDs with consecutive values, as public static, non-final ints.
 */
package com.sysato.comic.download;

public final class R$layout {
    // 定义四个布局资源ID
    public static int layoutRes1 = 2131558770;
    public static int layoutRes2 = 2131558771;
    public static int layoutRes3 = 2131558772;
    public static int layoutRes4 = 2131558773;
}
