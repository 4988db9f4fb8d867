/*
 * Holds one layout id constant, adLayoutId, as a non-final static int.
 */
package com.bravovio.ad.topon;

public final class R$layout
{
    public static int adLayoutId = 0x7f0d0028;
}
