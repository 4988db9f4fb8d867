/*
 * Empty final class with no members, so it holds nothing to look up.
 */
package com.bravovio.flowlayout;

public final class R$attr
{
}
