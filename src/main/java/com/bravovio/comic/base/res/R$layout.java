/*
 * Holds a single layout resource identifier in a non-final static field.
 */
package com.bravovio.comic.base.res;

public final class R$layout {
    public static int layoutRef1 = 2131558601;
}
