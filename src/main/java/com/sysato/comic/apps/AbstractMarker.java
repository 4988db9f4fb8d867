/*
 * Declares an empty abstract class with no members or behavior.
 */
package com.sysato.comic.apps;

public abstract class AbstractMarker {
}
