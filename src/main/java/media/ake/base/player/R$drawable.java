/*
 * Public static int constants used as drawable identifiers; the brightness and volume ones are the
 * icons the two indicator widgets switch between as their level changes.
 */
package media.ake.base.player;

public final class R$drawable {
  public static int drawable_2131231475 = 2131231475;

  public static int drawable_2131231926 = 2131231926;

  public static int drawable_2131231928 = 2131231928;

  public static int volumeOff = 2131231945;

  public static int volumeOn = 2131231946;

  public static int drawable_2131231973 = 2131231973;

  /**
   * Low, medium and high brightness icons chosen by BrightnessIndicator from its level.
   */
  public static int brightnessLow = 2131231975;

  public static int drawable_2131231976 = 2131231976;

  public static int brightnessHigh = 2131231977;

  public static int brightnessMedium = 2131231978;

  public static int drawable_2131231979 = 2131231979;
}
