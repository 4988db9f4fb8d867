/*
 * Holds one public static int whose value equals the number in its name.
 */
package media.ake.base.player;

public final class R$color {
  public static int color_2131099895 = 2131099895;
}
