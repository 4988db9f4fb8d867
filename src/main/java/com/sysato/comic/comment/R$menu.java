/*
 * Exposes a single menu resource id, 0x7F0F0002 in hex.
 */
package com.sysato.comic.comment;

public final class R$menu {
    public static int menu_7f0f0002 = 2131689474;
}
