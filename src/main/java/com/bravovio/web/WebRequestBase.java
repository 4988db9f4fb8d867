/*
 * Empty abstract class with no members; it cannot be instantiated directly.
 */
package com.bravovio.web;

public abstract class WebRequestBase {}
