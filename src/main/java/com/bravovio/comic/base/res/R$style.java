/*
 * Declares no members, so it offers a type name in this package and nothing to read.
 */
package com.bravovio.comic.base.res;

public final class R$style {
}
