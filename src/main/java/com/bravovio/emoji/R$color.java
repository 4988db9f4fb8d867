/*
 * An empty class that gives this package a colour resource type with no entries.
 */
package com.bravovio.emoji;

public final class R$color {
}
