/*
 * Declares 19 public static non-final ints in ascending order, grouped into consecutive runs such
 * as 2131362555 to 2131362559 and 2131362577 to 2131362582. Gaps between the runs mean the set is
 * not one contiguous range, so fields must be read by name.
 */
package com.sysato.comic.channel;

public final class R$id {
  public static int id0x7f0a0212 = 2131362322;

  public static int id0x7f0a02fb = 2131362555;

  public static int id0x7f0a02fc = 2131362556;

  public static int id0x7f0a02fd = 2131362557;

  public static int id0x7f0a02fe = 2131362558;

  public static int id0x7f0a02ff = 2131362559;

  public static int id0x7f0a0311 = 2131362577;

  public static int id0x7f0a0312 = 2131362578;

  public static int id0x7f0a0313 = 2131362579;

  public static int id0x7f0a0314 = 2131362580;

  public static int id0x7f0a0315 = 2131362581;

  public static int id0x7f0a0316 = 2131362582;

  /**
   * The values 2131363288 and 2131363291 are not consecutive; the two numbers between them are
   * undeclared.
   */
  public static int id0x7f0a05d8 = 2131363288;

  public static int id0x7f0a05db = 2131363291;

  public static int id0x7f0a0759 = 2131363673;

  public static int id0x7f0a075a = 2131363674;

  public static int id0x7f0a075b = 2131363675;

  public static int id0x7f0a075c = 2131363676;

  public static int id0x7f0a0972 = 2131364210;
}
