/*
 * Holds eight string resource identifiers; values run consecutively except for a gap of two
 * between stringResource5 and stringResource6.
 */
package com.sysato.comic.fiction;

public final class R$string {
  public static int stringResource1 = 0x7f1303e9;

  public static int stringResource2 = 0x7f1303ea;

  public static int stringResource3 = 0x7f1303eb;

  public static int stringResource4 = 0x7f1303ec;

  public static int stringResource5 = 0x7f1303ed;

  public static int stringResource6 = 0x7f1303f0;

  public static int stringResource7 = 0x7f1303f1;

  public static int stringResource8 = 0x7f1303f2;
}
