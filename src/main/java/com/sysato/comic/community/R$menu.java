/*
 * Holds one menu id, 2131689475, which is 0x7F0F0003 in hex.
 */
package com.sysato.comic.community;

public final class R$menu {
    public static int menu_7f0f0003 = 2131689475;
}
