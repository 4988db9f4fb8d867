/*
 * Non-final static int fields mapping each vpon view name to its integer resource identifier.
 */
package com.bravovio.ad.vpon;

public final class R$id {

  // VponLayout

  public static int vpon_media_view = 2131363611;

  public static int vpon_body = 2131363612;

  public static int vpon_icon = 2131363613;

  public static int vpon_call_to_action = 2131363614;

  public static int vpon_title = 2131363616;

  public static int vpon_ad_tag = 2131364329;
}
