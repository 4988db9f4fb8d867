/*
 * Holds one int constant under a menu grouping, read by field name.
 */
package com.sysato.comic.payment.gp;

public final class R$menu {
    public static int menu_7f0f000b = 2131689483;
}
