/*
 * Holds nine public static int fields in ascending order with gaps, none final. For example,
 * 2131165333 is followed by 2131165335, so stepping by one from the first value would reach
 * numbers that no field declares.
 */
package com.sysato.comic.base.payment;

public final class R$dimen {
  public static int dimen0x7f070094 = 2131165332;

  public static int dimen0x7f070095 = 2131165333;

  public static int dimen0x7f070097 = 2131165335;

  public static int dimen0x7f070099 = 2131165337;

  public static int dimen0x7f07009a = 2131165338;

  public static int dimen0x7f07009b = 2131165339;

  public static int dimen0x7f07009c = 2131165340;

  public static int dimen0x7f07009d = 2131165341;

  public static int dimen0x7f07009e = 2131165342;
}
