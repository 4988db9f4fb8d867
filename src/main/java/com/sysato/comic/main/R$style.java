/*
 * Declares no fields; the final class is empty.
 */
package com.sysato.comic.main;

public final class R$style {
}
