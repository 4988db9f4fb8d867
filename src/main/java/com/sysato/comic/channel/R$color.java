/*
 * Declares an empty final class with no members.
 */
package com.sysato.comic.channel;

public final class R$color {
}
