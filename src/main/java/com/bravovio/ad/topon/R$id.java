/*
 * Holds two view id constants, adContainerId and adSkipId, as non-final static ints.
 */
package com.bravovio.ad.topon;

public final class R$id
{
    public static int adContainerId = 0x7f0a071b;
    public static int adSkipId = 0x7f0a071d;
}
