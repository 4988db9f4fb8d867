/*
 * Empty holder class for style identifiers; it declares no members.
 */
package com.sysato.comic.fiction;

public final class R$style {
}
