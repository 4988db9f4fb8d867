/*
 * An empty class that provides a layout resource type with no members.
 */
package com.bravovio.emoji;

public final class R$layout {
}
