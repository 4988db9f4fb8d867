/*
 * Integer resource identifier for the vpon_native_ad layout, kept in a static field.
 */
package com.bravovio.ad.vpon;

public final class R$layout {

  // VponLayout

  public static int vpon_native_ad = 2131559168;
}
