package com.bravovio.player.v1;

/**
 * Declares no string resources in this package.
 */
public final class R$string
{
}
