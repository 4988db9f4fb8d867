/*
 * Declares a final class that has no members beyond its default constructor.
 */
package com.sysato.comic.base.menu;

public final class R$dimen {
}
