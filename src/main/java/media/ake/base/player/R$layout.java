/*
 * Public static int layout identifiers, passed to LayoutInflater to build views. Two of them are
 * the layouts the brightness and volume indicators inflate into themselves.
 */
package media.ake.base.player;

public final class R$layout {
  public static int layout_2131558766 = 2131558766;

  public static int layout_2131558852 = 2131558852;

  /**
   * Inflated by VolumeIndicator; it must contain the icon and progressBar ids.
   */
  public static int volumeIndicator = 2131558853;

  public static int layout_2131558858 = 2131558858;

  public static int layout_2131558859 = 2131558859;

  public static int layout_2131558862 = 2131558862;

  public static int layout_2131558870 = 2131558870;

  public static int layout_2131558871 = 2131558871;

  public static int brightnessIndicator = 2131558881;
}
