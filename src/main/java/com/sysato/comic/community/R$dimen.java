/*
 * Declares no dimension ids; the class exists but exposes no fields.
 */
package com.sysato.comic.community;

public final class R$dimen {
}
