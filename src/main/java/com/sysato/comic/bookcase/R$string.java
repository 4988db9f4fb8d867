/*
 * Declares 32 public static int fields, none final, in ascending order but split by gaps into six
 * consecutive runs. Because the values do not form one block, code that walks from the first value
 * to the last would hit undeclared numbers, such as 2131952203 to 2131952205.
 */
package com.sysato.comic.bookcase;

public final class R$string {
  public static int string0x7f130242 = 2131952194;

  public static int string0x7f130243 = 2131952195;

  public static int string0x7f130244 = 2131952196;

  public static int string0x7f130245 = 2131952197;

  public static int string0x7f130246 = 2131952198;

  public static int string0x7f130247 = 2131952199;

  public static int string0x7f130248 = 2131952200;

  public static int string0x7f130249 = 2131952201;

  public static int string0x7f13024a = 2131952202;

  /**
   * The second run starts here at 2131952206, after a gap of three values.
   */
  public static int string0x7f13024e = 2131952206;

  public static int string0x7f13024f = 2131952207;

  public static int string0x7f130250 = 2131952208;

  public static int string0x7f130251 = 2131952209;

  public static int string0x7f130252 = 2131952210;

  public static int string0x7f130253 = 2131952211;

  /**
   * The third run, 2131952215 to 2131952219, follows the undeclared values 2131952212 to
   * 2131952214.
   */
  public static int string0x7f130257 = 2131952215;

  public static int string0x7f130258 = 2131952216;

  public static int string0x7f130259 = 2131952217;

  public static int string0x7f13025a = 2131952218;

  public static int string0x7f13025b = 2131952219;

  /**
   * A single skipped value, 2131952220, comes before this three-field run.
   */
  public static int string0x7f13025d = 2131952221;

  public static int string0x7f13025e = 2131952222;

  public static int string0x7f13025f = 2131952223;

  public static int string0x7f130263 = 2131952227;

  public static int string0x7f130264 = 2131952228;

  public static int string0x7f130265 = 2131952229;

  public static int string0x7f130266 = 2131952230;

  public static int string0x7f130267 = 2131952231;

  /**
   * The final run has four fields, 2131952233 to 2131952236; 2131952232 is skipped.
   */
  public static int string0x7f130269 = 2131952233;

  public static int string0x7f13026a = 2131952234;

  public static int string0x7f13026b = 2131952235;

  public static int string0x7f13026c = 2131952236;
}
