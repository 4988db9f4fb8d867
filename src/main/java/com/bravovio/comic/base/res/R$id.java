/*
 * Holds one id resource identifier in a public static int that can be reassigned.
 */
package com.bravovio.comic.base.res;

public final class R$id {
    public static int idRef1 = 2131363991;
}
