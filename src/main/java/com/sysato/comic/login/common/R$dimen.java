/*
 * A final class with no members, so it offers no values to read.
 */
package com.sysato.comic.login.common;

public final class R$dimen {
}
