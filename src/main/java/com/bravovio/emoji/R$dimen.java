/*
 * No dimension identifiers are declared, so only the type name exists here.
 */
package com.bravovio.emoji;

public final class R$dimen {
}
