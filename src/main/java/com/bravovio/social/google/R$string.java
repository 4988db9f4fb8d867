/*
 * Holds one integer string-resource identifier as a public, non-final static field.
 */
package com.bravovio.social.google;

public final class R$string {
  public static int googleStringOne = 2131953211;
}
