/*
 * Maps seventy-two view identifier names in the fiction package to integer values held in public
 * static fields. The fields are not final, so Java treats them as ordinary variables: reads happen
 * at run time and they cannot serve as switch case labels. Field names, declaration order and
 * values follow three separate orders, so code must refer to an identifier by its name.
 */
package com.sysato.comic.fiction;

public final class R$id {
  /**
   * The run from idResource11 to idResource18 holds consecutive values, yet it is declared before
   * idResource1, whose value is lower.
   */
  public static int idResource11 = 0x7f0a027a;

  public static int idResource12 = 0x7f0a027b;

  public static int idResource13 = 0x7f0a027c;

  public static int idResource14 = 0x7f0a027d;

  public static int idResource15 = 0x7f0a027e;

  public static int idResource16 = 0x7f0a027f;

  public static int idResource17 = 0x7f0a0280;

  public static int idResource18 = 0x7f0a0281;

  public static int idResource19 = 0x7f0a028a;

  public static int idResource20 = 0x7f0a028b;

  public static int idResource21 = 0x7f0a02b7;

  public static int idResource22 = 0x7f0a0321;

  /**
   * Equal to evaluation idResource8, so equality checks across the two classes succeed for this
   * pair.
   */
  public static int idResource23 = 0x7f0a0452;

  public static int idResource24 = 0x7f0a0454;

  public static int idResource25 = 0x7f0a04c9;

  public static int idResource26 = 0x7f0a04ce;

  public static int idResource27 = 0x7f0a04f5;

  public static int idResource28 = 0x7f0a04f6;

  public static int idResource29 = 0x7f0a0551;

  public static int idResource30 = 0x7f0a056a;

  public static int idResource31 = 0x7f0a056b;

  public static int idResource32 = 0x7f0a075d;

  public static int idResource33 = 0x7f0a075e;

  public static int idResource34 = 0x7f0a075f;

  public static int idResource35 = 0x7f0a0772;

  public static int idResource36 = 0x7f0a0774;

  /**
   * From here the list alternates between a low-valued entry and a high-valued one: idResource1 is
   * followed by idResource37 and then idResource2.
   */
  public static int idResource1 = 0x7f0a0252;

  /**
   * Shares its value with evaluation idResource17.
   */
  public static int idResource37 = 0x7f0a0868;

  public static int idResource2 = 0x7f0a0254;

  public static int idResource38 = 0x7f0a0872;

  public static int idResource3 = 0x7f0a0255;

  public static int idResource39 = 0x7f0a0873;

  public static int idResource4 = 0x7f0a0256;

  public static int idResource40 = 0x7f0a0875;

  public static int idResource5 = 0x7f0a0257;

  public static int idResource41 = 0x7f0a0879;

  public static int idResource6 = 0x7f0a0259;

  public static int idResource42 = 0x7f0a087a;

  public static int idResource7 = 0x7f0a025a;

  public static int idResource43 = 0x7f0a087c;

  public static int idResource8 = 0x7f0a025b;

  public static int idResource44 = 0x7f0a087e;

  public static int idResource9 = 0x7f0a025c;

  public static int idResource45 = 0x7f0a087f;

  public static int idResource10 = 0x7f0a025d;

  public static int idResource46 = 0x7f0a0884;

  /**
   * After idResource46 the numbering continues at 47 for the low values instead of returning to
   * 11, so suffixes no longer separate the two ranges.
   */
  public static int idResource47 = 0x7f0a025e;

  public static int idResource48 = 0x7f0a088f;

  public static int idResource49 = 0x7f0a025f;

  public static int idResource50 = 0x7f0a0894;

  public static int idResource51 = 0x7f0a0260;

  public static int idResource52 = 0x7f0a097b;

  public static int idResource53 = 0x7f0a0262;

  public static int idResource54 = 0x7f0a098b;

  public static int idResource55 = 0x7f0a0263;

  public static int idResource56 = 0x7f0a09b4;

  public static int idResource57 = 0x7f0a0264;

  public static int idResource58 = 0x7f0a0a01;

  public static int idResource59 = 0x7f0a026f;

  public static int idResource60 = 0x7f0a0a20;

  public static int idResource61 = 0x7f0a0270;

  public static int idResource62 = 0x7f0a0a21;

  public static int idResource63 = 0x7f0a0271;

  public static int idResource64 = 0x7f0a0a33;

  public static int idResource65 = 0x7f0a0272;

  public static int idResource66 = 0x7f0a0aaf;

  /**
   * The last six fields hold consecutive low values and close the gap just below idResource11.
   */
  public static int idResource67 = 0x7f0a0274;

  public static int idResource68 = 0x7f0a0275;

  public static int idResource69 = 0x7f0a0276;

  public static int idResource70 = 0x7f0a0277;

  public static int idResource71 = 0x7f0a0278;

  public static int idResource72 = 0x7f0a0279;
}
