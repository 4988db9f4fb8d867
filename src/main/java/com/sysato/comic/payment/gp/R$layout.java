/*
 * Holds one int constant under a layout grouping, read by field name.
 */
package com.sysato.comic.payment.gp;

public final class R$layout {
    public static int layout_7f0d02ba = 2131559098;
}
