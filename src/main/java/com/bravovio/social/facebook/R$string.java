/*
 * Holds two integer string-resource identifiers as public, non-final static fields.
 */
package com.bravovio.social.facebook;

public final class R$string {
  public static int facebookStringOne = 2131952603;

  public static int facebookStringTwo = 2131953210;
}
