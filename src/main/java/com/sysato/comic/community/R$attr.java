/*
 * Declares no attribute ids, so no member can be referenced through this class.
 */
package com.sysato.comic.community;

public final class R$attr {
}
