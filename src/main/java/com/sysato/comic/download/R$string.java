/*
 * Holds thirty-six string resource IDs as public static, non-final ints, all with distinct values,
 * so code that reads them gets whatever value is held at run time.
 */
package com.sysato.comic.download;

public final class R$string {
    // 定义多个字符串资源ID
    public static int stringRes1 = 2131952495;
    public static int stringRes2 = 2131952496;
    public static int stringRes3 = 2131952497;
    public static int stringRes4 = 2131952498;
    public static int stringRes5 = 2131952499;
    public static int stringRes6 = 2131952500;
    public static int stringRes7 = 2131952501;
    public static int stringRes8 = 2131952502;
    /**
     * Values skip ahead here: stringRes9 and stringRes10 sit above stringRes8, leaving a gap of
     * five values after it.
     */
    public static int stringRes9 = 2131952508;
    public static int stringRes10 = 2131952509;
    /**
     * From stringRes11 on, values drop below stringRes1 and rise in runs with gaps, ending at
     * stringRes36, two below stringRes1.
     */
    public static int stringRes11 = 2131952459;
    public static int stringRes12 = 2131952460;
    public static int stringRes13 = 2131952461;
    public static int stringRes14 = 2131952466;
    public static int stringRes15 = 2131952467;
    public static int stringRes16 = 2131952468;
    public static int stringRes17 = 2131952469;
    public static int stringRes18 = 2131952470;
    public static int stringRes19 = 2131952471;
    public static int stringRes20 = 2131952472;
    public static int stringRes21 = 2131952477;
    public static int stringRes22 = 2131952478;
    public static int stringRes23 = 2131952479;
    public static int stringRes24 = 2131952480;
    public static int stringRes25 = 2131952481;
    public static int stringRes26 = 2131952482;
    public static int stringRes27 = 2131952484;
    public static int stringRes28 = 2131952485;
    public static int stringRes29 = 2131952486;
    public static int stringRes30 = 2131952487;
    public static int stringRes31 = 2131952488;
    public static int stringRes32 = 2131952489;
    public static int stringRes33 = 2131952490;
    public static int stringRes34 = 2131952491;
    public static int stringRes35 = 2131952492;
    public static int stringRes36 = 2131952493;
}
