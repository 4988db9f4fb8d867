/*
 * Declares an empty abstract base class that has no fields or methods.
 */
package com.sysato.comic.apps;

public abstract class AbstractAppMarker {
}
