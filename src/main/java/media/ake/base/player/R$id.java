/*
 * Public static int view identifiers, each initialised to a fixed number. Most are named after
 * their own value. Because the fields are not final, they can be reassigned at run time. Code that
 * reads them gets whatever value they hold at that moment.
 */
package media.ake.base.player;

public final class R$id {
  public static int id_2131363781 = 2131363781;

  public static int id_2131363782 = 2131363782;

  public static int id_2131363785 = 2131363785;

  public static int id_2131363786 = 2131363786;

  public static int id_2131363787 = 2131363787;

  public static int id_2131363795 = 2131363795;

  public static int id_2131363796 = 2131363796;

  public static int id_2131363798 = 2131363798;

  public static int id_2131363799 = 2131363799;

  public static int id_2131363800 = 2131363800;

  /**
   * Both BrightnessIndicator and VolumeIndicator look this id up after inflating their layouts.
   * Each inflated layout must contain a view with this id. If it does not, findViewById returns
   * null, and the first setProgress call fails with a NullPointerException.
   */
  public static int progressBar = 2131363825;

  public static int id_2131363977 = 2131363977;

  public static int id_2131363993 = 2131363993;

  public static int id_2131364008 = 2131364008;

  public static int id_2131364018 = 2131364018;

  public static int id_2131364102 = 2131364102;

  public static int id_2131364103 = 2131364103;

  public static int id_2131364106 = 2131364106;

  public static int id_2131364107 = 2131364107;

  public static int id_2131364108 = 2131364108;

  public static int id_2131364147 = 2131364147;

  public static int id_2131364148 = 2131364148;

  public static int id_2131364276 = 2131364276;

  public static int id_2131364297 = 2131364297;

  public static int id_2131364491 = 2131364491;

  public static int id_2131362374 = 2131362374;

  public static int id_2131362625 = 2131362625;

  public static int id_2131362634 = 2131362634;

  public static int id_2131362643 = 2131362643;

  public static int id_2131362673 = 2131362673;

  public static int id_2131362690 = 2131362690;

  public static int id_2131362691 = 2131362691;

  public static int id_2131362692 = 2131362692;

  public static int id_2131362693 = 2131362693;

  public static int id_2131362694 = 2131362694;

  public static int id_2131362695 = 2131362695;

  public static int id_2131362696 = 2131362696;

  public static int id_2131362697 = 2131362697;

  public static int id_2131362698 = 2131362698;

  public static int id_2131362699 = 2131362699;

  public static int id_2131362711 = 2131362711;

  public static int id_2131362879 = 2131362879;

  public static int id_2131362955 = 2131362955;

  public static int id_2131362957 = 2131362957;

  public static int id_2131362998 = 2131362998;

  public static int id_2131363055 = 2131363055;

  /**
   * Looked up by the same two indicators, so the rule above holds here as well. A layout without a
   * view of this id leaves the indicator's icon null, and its setImageResource call fails.
   */
  public static int icon = 2131363106;

  public static int id_2131363260 = 2131363260;

  public static int id_2131363262 = 2131363262;

  public static int id_2131363263 = 2131363263;

  public static int id_2131363685 = 2131363685;
}
