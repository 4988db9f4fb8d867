/*
 * Holds one dimension resource ID in a public static, non-final int.
 */
package com.sysato.comic.download;

public final class R$dimen {
    // 定义一个维度资源ID
    public static int dimenRes1 = 2131165618;
}
