/*
 * Empty abstract class with no members, so subclasses gain only a common type from it.
 */
package com.sysato.comic.view;

public abstract class AbstractDecorator {
}
