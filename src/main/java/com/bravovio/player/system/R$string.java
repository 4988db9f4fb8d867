package com.bravovio.player.system;

/**
 * Declares no string resources in this package.
 */
public final class R$string
{
}
