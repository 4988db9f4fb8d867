/*
 * Holds public static int constants, each equal to its name's number.
 */
package media.ake.base.player;

public final class R$style {
  public static int style_2132017169 = 2132017169;

  public static int style_2132017467 = 2132017467;

  public static int style_2132018020 = 2132018020;
}
