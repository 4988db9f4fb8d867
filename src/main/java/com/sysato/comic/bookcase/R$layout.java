/*
 * Holds 27 public static int fields, all non-final and so reassignable by any code. The first 26
 * are consecutive, 2131558646 to 2131558671, in declaration order, so position and value agree
 * there. The field at zero-based position n equals 2131558646 plus n; for position 3 that is
 * 2131558649.
 */
package com.sysato.comic.bookcase;

public final class R$layout {
  public static int layout0x7f0d00f6 = 2131558646;

  public static int layout0x7f0d00f7 = 2131558647;

  public static int layout0x7f0d00f8 = 2131558648;

  public static int layout0x7f0d00f9 = 2131558649;

  public static int layout0x7f0d00fa = 2131558650;

  public static int layout0x7f0d00fb = 2131558651;

  public static int layout0x7f0d00fc = 2131558652;

  public static int layout0x7f0d00fd = 2131558653;

  public static int layout0x7f0d00fe = 2131558654;

  public static int layout0x7f0d00ff = 2131558655;

  public static int layout0x7f0d0100 = 2131558656;

  public static int layout0x7f0d0101 = 2131558657;

  public static int layout0x7f0d0102 = 2131558658;

  public static int layout0x7f0d0103 = 2131558659;

  public static int layout0x7f0d0104 = 2131558660;

  public static int layout0x7f0d0105 = 2131558661;

  public static int layout0x7f0d0106 = 2131558662;

  public static int layout0x7f0d0107 = 2131558663;

  public static int layout0x7f0d0108 = 2131558664;

  public static int layout0x7f0d0109 = 2131558665;

  public static int layout0x7f0d010a = 2131558666;

  public static int layout0x7f0d010b = 2131558667;

  public static int layout0x7f0d010c = 2131558668;

  public static int layout0x7f0d010d = 2131558669;

  public static int layout0x7f0d010e = 2131558670;

  public static int layout0x7f0d010f = 2131558671;

  /**
   * This field breaks the run: 2131558672 is not declared, so the last field is 2131558673. The
   * position formula gives 2131558672 here, one short.
   */
  public static int layout0x7f0d0111 = 2131558673;
}
