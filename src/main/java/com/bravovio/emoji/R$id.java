/*
 * Declares no id fields, leaving only an empty type in this package.
 */
package com.bravovio.emoji;

public final class R$id {
}
