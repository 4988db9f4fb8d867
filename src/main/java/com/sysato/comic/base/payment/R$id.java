/*
 * Declares public static int fields that are not final, so each is shared state read at runtime
 * rather than a constant copied into callers, and any assignment is seen by every reader. Because
 * they are not compile-time constants, they cannot be used as switch case labels, and callers must
 * compare them in if chains. Declaration order does not follow value order, so fields must be
 * looked up by name, not by position.
 */
package com.sysato.comic.base.payment;

public final class R$id {
  /**
   * The first eight fields alternate between a lower run (2131363723, 2131363724, 2131363832,
   * 2131363833) and a higher run (2131363893 to 2131363896).
   */
  public static int id0x7f0a078b = 2131363723;

  public static int id0x7f0a0835 = 2131363893;

  public static int id0x7f0a078c = 2131363724;

  public static int id0x7f0a0836 = 2131363894;

  public static int id0x7f0a07f8 = 2131363832;

  public static int id0x7f0a0837 = 2131363895;

  public static int id0x7f0a07f9 = 2131363833;

  public static int id0x7f0a0838 = 2131363896;

  /**
   * From here the values only ascend but still skip numbers, for example 2131363838 to 2131363840,
   * so no contiguous range can be assumed.
   */
  public static int id0x7f0a07fb = 2131363835;

  public static int id0x7f0a07fc = 2131363836;

  public static int id0x7f0a07fd = 2131363837;

  public static int id0x7f0a07fe = 2131363838;

  public static int id0x7f0a0800 = 2131363840;

  public static int id0x7f0a0801 = 2131363841;

  public static int id0x7f0a0802 = 2131363842;

  public static int id0x7f0a0803 = 2131363843;

  public static int id0x7f0a0804 = 2131363844;

  public static int id0x7f0a0805 = 2131363845;

  public static int id0x7f0a0806 = 2131363846;

  public static int id0x7f0a0807 = 2131363847;

  public static int id0x7f0a0809 = 2131363849;

  public static int id0x7f0a080a = 2131363850;

  public static int id0x7f0a080b = 2131363851;

  public static int id0x7f0a080c = 2131363852;

  public static int id0x7f0a080d = 2131363853;

  public static int id0x7f0a080e = 2131363854;

  /**
   * The value jumps here from 2131363854 to 2131363857, leaving two numbers undeclared.
   */
  public static int id0x7f0a0811 = 2131363857;

  public static int id0x7f0a0812 = 2131363858;

  public static int id0x7f0a0813 = 2131363859;

  public static int id0x7f0a0814 = 2131363860;

  public static int id0x7f0a0815 = 2131363861;

  public static int id0x7f0a0816 = 2131363862;

  public static int id0x7f0a0817 = 2131363863;

  public static int id0x7f0a0818 = 2131363864;

  public static int id0x7f0a0819 = 2131363865;

  public static int id0x7f0a081a = 2131363866;

  public static int id0x7f0a081c = 2131363868;

  public static int id0x7f0a081e = 2131363870;

  public static int id0x7f0a081f = 2131363871;

  public static int id0x7f0a0820 = 2131363872;

  public static int id0x7f0a0821 = 2131363873;

  public static int id0x7f0a0823 = 2131363875;

  public static int id0x7f0a0825 = 2131363877;

  public static int id0x7f0a0826 = 2131363878;

  public static int id0x7f0a0827 = 2131363879;

  public static int id0x7f0a0829 = 2131363881;

  public static int id0x7f0a082b = 2131363883;

  public static int id0x7f0a082c = 2131363884;

  public static int id0x7f0a082d = 2131363885;

  public static int id0x7f0a082e = 2131363886;

  public static int id0x7f0a082f = 2131363887;

  public static int id0x7f0a0830 = 2131363888;

  public static int id0x7f0a0831 = 2131363889;

  public static int id0x7f0a0832 = 2131363890;

  public static int id0x7f0a0833 = 2131363891;

  /**
   * The last field, 2131363892, sits just below 2131363893, which is declared near the top.
   * Together the bottom of the file and those top fields form one unbroken run from 2131363883 to
   * 2131363896.
   */
  public static int id0x7f0a0834 = 2131363892;
}
