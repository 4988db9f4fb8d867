/*
 * Declares no fields, so it supplies no dimension resource identifiers to any caller.
 */
package com.sysato.comic.video;

public final class R$dimen {
}
