/*
 * A final class with no members; it exposes nothing to callers.
 */
package com.sysato.comic.main;

public final class R$color {
}
