/*
 * Declares an empty public final class with no fields or methods.
 */
package com.sysato.comic.home;

public final class R$anim {
}
