/*
 * Holds thirteen string resource identifiers as public static int fields read by name.
 */
package com.sysato.comic.evaluation;

public final class R$string {
  public static int stringResource1 = 0x7f130394;

  public static int stringResource2 = 0x7f130395;

  public static int stringResource3 = 0x7f130396;

  /**
   * Values skip numbers here and elsewhere, so the next identifier cannot be computed by adding
   * one to the previous.
   */
  public static int stringResource4 = 0x7f130398;

  public static int stringResource5 = 0x7f130399;

  public static int stringResource6 = 0x7f13039a;

  public static int stringResource7 = 0x7f13039b;

  public static int stringResource8 = 0x7f13039c;

  public static int stringResource9 = 0x7f13039d;

  public static int stringResource10 = 0x7f13039f;

  public static int stringResource11 = 0x7f1303a0;

  public static int stringResource12 = 0x7f1303a1;

  public static int stringResource13 = 0x7f1303a3;
}
