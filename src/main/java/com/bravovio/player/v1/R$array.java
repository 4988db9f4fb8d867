package com.bravovio.player.v1;

/**
 * Declares no array resources in this package.
 */
public final class R$array
{
}
