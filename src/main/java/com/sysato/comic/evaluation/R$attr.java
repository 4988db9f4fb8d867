/*
 * Empty holder class for attribute identifiers; it declares no members.
 */
package com.sysato.comic.evaluation;

public final class R$attr {
}
