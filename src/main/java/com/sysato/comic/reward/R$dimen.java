/*
 * Declares a grouping for dimension constants that holds no fields.
 */
package com.sysato.comic.reward;

public final class R$dimen {
}
