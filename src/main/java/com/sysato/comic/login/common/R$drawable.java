/*
 * Holds nothing: a final class with no fields or methods declared.
 */
package com.sysato.comic.login.common;

public final class R$drawable {
}
