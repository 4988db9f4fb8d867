/*
 * An empty final class with no fields; only its implicit constructor exists.
 */
package com.sysato.comic.login.common;

public final class R$color {
}
