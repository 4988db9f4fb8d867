/*
 * Holds no string identifiers; the class body is empty.
 */
package com.bravovio.emoji;

public final class R$string {
}
