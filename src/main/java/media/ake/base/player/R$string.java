/*
 * Public static int string identifiers, each initialised to the number in its own name. The fields
 * are not final, so any code can reassign them at run time.
 */
package media.ake.base.player;

public final class R$string {
  public static int string_2131951849 = 2131951849;

  public static int string_2131952320 = 2131952320;

  public static int string_2131952432 = 2131952432;

  public static int string_2131952433 = 2131952433;

  public static int string_2131952435 = 2131952435;

  public static int string_2131952436 = 2131952436;

  public static int string_2131952437 = 2131952437;

  public static int string_2131952438 = 2131952438;

  public static int string_2131953059 = 2131953059;

  public static int string_2131953089 = 2131953089;

  public static int string_2131953393 = 2131953393;
}
