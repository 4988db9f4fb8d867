/*
 * Declares an empty final class with no fields or methods.
 */
package com.sysato.comic.search;

public final class R$drawable {
}
