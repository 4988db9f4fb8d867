/*
 * Holds one integer constant for a style resource, which nothing in this package reads.
 */
package com.bravovio.account;

public final class R$style
{
    public static int style_7f140169 = 2132017513;
}
