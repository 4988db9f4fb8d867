/*
 * Declares an empty abstract type with no fields or methods.
 */
package com.bravovio.ad.video;

public abstract class AdQxunBase {
}
