/*
 * Declares an empty final class that has no members.
 */
package com.sysato.comic.base.payment;

public final class R$layout {
}
