/*
 * Declares a single static int field, a, which is not final.
 */
package com.sysato.comic.login.gp;

public final class R$drawable {
    public static int a = 2131232022;
}
