/*
 * Declares public static int fields, none of them final. Every field is therefore mutable shared
 * state, and none is a compile-time constant that a switch could use as a case label. Declaration
 * order alternates between two ascending series instead of following numeric order. Code must
 * reach a field by its name, not by its position or by assuming the values fill a range between
 * two fields.
 */
package com.sysato.comic.bookcase;

public final class R$id {
  /**
   * The lower series starts here at 2131362325. This field and every second field after it rise
   * with uneven gaps, such as the next step to 2131362385.
   */
  public static int id0x7f0a0215 = 2131362325;

  /**
   * The upper series starts here at 2131362970, one above the lower series' last value,
   * 2131362969, at the end of the file. Merging the two series therefore gives a single ascending
   * list with no duplicates.
   */
  public static int id0x7f0a049a = 2131362970;

  public static int id0x7f0a0251 = 2131362385;

  public static int id0x7f0a049b = 2131362971;

  public static int id0x7f0a0265 = 2131362405;

  public static int id0x7f0a049c = 2131362972;

  public static int id0x7f0a0266 = 2131362406;

  public static int id0x7f0a049d = 2131362973;

  public static int id0x7f0a0267 = 2131362407;

  public static int id0x7f0a049e = 2131362974;

  public static int id0x7f0a0268 = 2131362408;

  public static int id0x7f0a049f = 2131362975;

  public static int id0x7f0a026c = 2131362412;

  public static int id0x7f0a04a0 = 2131362976;

  public static int id0x7f0a026d = 2131362413;

  public static int id0x7f0a04a1 = 2131362977;

  public static int id0x7f0a026e = 2131362414;

  public static int id0x7f0a04a2 = 2131362978;

  public static int id0x7f0a0282 = 2131362434;

  public static int id0x7f0a04a3 = 2131362979;

  public static int id0x7f0a0283 = 2131362435;

  public static int id0x7f0a04a4 = 2131362980;

  public static int id0x7f0a0284 = 2131362436;

  public static int id0x7f0a04a5 = 2131362981;

  public static int id0x7f0a0290 = 2131362448;

  public static int id0x7f0a04a6 = 2131362982;

  public static int id0x7f0a02d6 = 2131362518;

  public static int id0x7f0a04a7 = 2131362983;

  public static int id0x7f0a02d8 = 2131362520;

  public static int id0x7f0a04a8 = 2131362984;

  public static int id0x7f0a02db = 2131362523;

  public static int id0x7f0a04a9 = 2131362985;

  public static int id0x7f0a02de = 2131362526;

  public static int id0x7f0a04aa = 2131362986;

  public static int id0x7f0a02df = 2131362527;

  public static int id0x7f0a04ab = 2131362987;

  public static int id0x7f0a02e1 = 2131362529;

  public static int id0x7f0a04ac = 2131362988;

  public static int id0x7f0a02f1 = 2131362545;

  public static int id0x7f0a04ad = 2131362989;

  public static int id0x7f0a02f3 = 2131362547;

  public static int id0x7f0a04ae = 2131362990;

  public static int id0x7f0a02f4 = 2131362548;

  public static int id0x7f0a04af = 2131362991;

  public static int id0x7f0a02fa = 2131362554;

  /**
   * The upper series skips 2131362992 here, going from 2131362991 to 2131362993.
   */
  public static int id0x7f0a04b1 = 2131362993;

  public static int id0x7f0a0301 = 2131362561;

  public static int id0x7f0a04b2 = 2131362994;

  public static int id0x7f0a0322 = 2131362594;

  public static int id0x7f0a04b3 = 2131362995;

  /**
   * The lower series jumps here from 2131362594 to 2131362708, a step of 114 and its largest gap.
   */
  public static int id0x7f0a0394 = 2131362708;

  public static int id0x7f0a04b4 = 2131362996;

  public static int id0x7f0a03f2 = 2131362802;

  public static int id0x7f0a04b5 = 2131362997;

  public static int id0x7f0a03f3 = 2131362803;

  /**
   * The upper series leaves its near-consecutive run here, jumping from 2131362997 to 2131363006.
   * Its later steps are larger and uneven, up to 2131364453.
   */
  public static int id0x7f0a04be = 2131363006;

  public static int id0x7f0a03f5 = 2131362805;

  public static int id0x7f0a052a = 2131363114;

  public static int id0x7f0a03f6 = 2131362806;

  public static int id0x7f0a0881 = 2131363969;

  public static int id0x7f0a03f7 = 2131362807;

  public static int id0x7f0a0883 = 2131363971;

  public static int id0x7f0a03fb = 2131362811;

  public static int id0x7f0a088e = 2131363982;

  public static int id0x7f0a040c = 2131362828;

  public static int id0x7f0a0893 = 2131363987;

  public static int id0x7f0a041e = 2131362846;

  public static int id0x7f0a0895 = 2131363989;

  public static int id0x7f0a0420 = 2131362848;

  public static int id0x7f0a0897 = 2131363991;

  public static int id0x7f0a0422 = 2131362850;

  public static int id0x7f0a0903 = 2131364099;

  public static int id0x7f0a0429 = 2131362857;

  public static int id0x7f0a090d = 2131364109;

  public static int id0x7f0a042b = 2131362859;

  public static int id0x7f0a09b4 = 2131364276;

  public static int id0x7f0a043e = 2131362878;

  public static int id0x7f0a09bb = 2131364283;

  public static int id0x7f0a043f = 2131362879;

  public static int id0x7f0a09ee = 2131364334;

  public static int id0x7f0a048e = 2131362958;

  public static int id0x7f0a09ef = 2131364335;

  public static int id0x7f0a048f = 2131362959;

  public static int id0x7f0a09f2 = 2131364338;

  public static int id0x7f0a0490 = 2131362960;

  public static int id0x7f0a09f6 = 2131364342;

  public static int id0x7f0a0491 = 2131362961;

  public static int id0x7f0a0a63 = 2131364451;

  public static int id0x7f0a0492 = 2131362962;

  public static int id0x7f0a0a64 = 2131364452;

  public static int id0x7f0a0493 = 2131362963;

  public static int id0x7f0a0a65 = 2131364453;

  /**
   * The alternation stops once the upper series ends at 2131364453. The remaining six fields
   * continue only the lower series, consecutively from 2131362964 through 2131362969.
   */
  public static int id0x7f0a0494 = 2131362964;

  public static int id0x7f0a0495 = 2131362965;

  public static int id0x7f0a0496 = 2131362966;

  public static int id0x7f0a0497 = 2131362967;

  public static int id0x7f0a0498 = 2131362968;

  public static int id0x7f0a0499 = 2131362969;
}
