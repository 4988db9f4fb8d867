/*
 * A single style resource identifier, held in a non-final static int field.
 */
package com.sysato.comic.detail;

public final class R$style {
    public static int a = 0x7f140140;
}
