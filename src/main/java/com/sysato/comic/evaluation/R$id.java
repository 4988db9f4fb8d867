/*
 * Maps thirty-two view identifier names in this package to integer values held in public static
 * fields. The fields are not final, so they are not compile-time constants: Java reads them at run
 * time and does not allow them as switch case labels.
 */
package com.sysato.comic.evaluation;

public final class R$id {
  /**
   * Declaration order does not follow the numeric suffix, because entries 27 to 32 come first, and
   * neither order follows the values.
   */
  public static int idResource27 = 0x7f0a0a06;

  public static int idResource28 = 0x7f0a0a09;

  public static int idResource29 = 0x7f0a0a14;

  public static int idResource30 = 0x7f0a0a19;

  public static int idResource31 = 0x7f0a0a1a;

  public static int idResource32 = 0x7f0a0a32;

  public static int idResource1 = 0x7f0a0211;

  public static int idResource2 = 0x7f0a02d6;

  public static int idResource3 = 0x7f0a02de;

  public static int idResource4 = 0x7f0a0335;

  public static int idResource5 = 0x7f0a040c;

  public static int idResource6 = 0x7f0a041d;

  public static int idResource7 = 0x7f0a0421;

  /**
   * This value equals fiction idResource23, and idResource17 below equals fiction idResource37, so
   * equality checks across the two classes succeed for both pairs.
   */
  public static int idResource8 = 0x7f0a0452;

  public static int idResource9 = 0x7f0a0571;

  public static int idResource10 = 0x7f0a0572;

  public static int idResource11 = 0x7f0a057e;

  public static int idResource12 = 0x7f0a057f;

  public static int idResource13 = 0x7f0a0586;

  public static int idResource14 = 0x7f0a0587;

  public static int idResource15 = 0x7f0a0588;

  public static int idResource16 = 0x7f0a059a;

  public static int idResource17 = 0x7f0a0868;

  public static int idResource18 = 0x7f0a0897;

  public static int idResource19 = 0x7f0a08ec;

  public static int idResource20 = 0x7f0a0918;

  public static int idResource21 = 0x7f0a09c2;

  public static int idResource22 = 0x7f0a09f3;

  public static int idResource23 = 0x7f0a09f4;

  public static int idResource24 = 0x7f0a09ff;

  public static int idResource25 = 0x7f0a0a00;

  public static int idResource26 = 0x7f0a0a02;
}
