/*
 * Contains no style fields, only the type declaration itself.
 */
package com.bravovio.emoji;

public final class R$style {
}
