/*
 * An empty final class that declares no fields to read.
 */
package com.sysato.comic.login.gp;

public final class R$color {
}
