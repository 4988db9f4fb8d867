/*
 * One integer constant for the menu both activities inflate in onCreateOptionsMenu.
 */
package com.bravovio.account;

public final class R$menu
{
    public static int authorizeMenu = 2131689484;
}
