/*
 * Lists fifty-one string resource ids for the community package, each the decimal form of the hex
 * suffix in its name. The fields fall into two ascending groups: 0303 to 032d, then 02d9 to 0302.
 * The two groups meet in value, since the first group begins one after the second ends, so
 * together they cover one range without overlap.
 */
package com.sysato.comic.community;

public final class R$string {
    /**
     * 0x7F130000 is 2131951616, and adding 0x303 (771) gives 2131952387.
     */
    public static int string_7f130303 = 2131952387;
    public static int string_7f130304 = 2131952388;
    public static int string_7f130305 = 2131952389;
    public static int string_7f130307 = 2131952391;
    public static int string_7f130309 = 2131952393;
    public static int string_7f13030a = 2131952394;
    public static int string_7f13030b = 2131952395;
    public static int string_7f130310 = 2131952400;
    public static int string_7f130312 = 2131952402;
    public static int string_7f130313 = 2131952403;
    public static int string_7f130315 = 2131952405;
    public static int string_7f130316 = 2131952406;
    public static int string_7f130317 = 2131952407;
    public static int string_7f130318 = 2131952408;
    public static int string_7f130319 = 2131952409;
    public static int string_7f13031a = 2131952410;
    public static int string_7f13031b = 2131952411;
    public static int string_7f13031c = 2131952412;
    public static int string_7f13031d = 2131952413;
    public static int string_7f130321 = 2131952417;
    public static int string_7f130325 = 2131952421;
    public static int string_7f130327 = 2131952423;
    public static int string_7f13032a = 2131952426;
    public static int string_7f13032b = 2131952427;
    /**
     * This is the largest value in the class: 2131951616 + 0x32D (813) = 2131952429.
     */
    public static int string_7f13032d = 2131952429;
    /**
     * This is the lowest value in the class: 2131951616 + 0x2D9 (729) = 2131952345.
     */
    public static int string_7f1302d9 = 2131952345;
    public static int string_7f1302db = 2131952347;
    public static int string_7f1302dd = 2131952349;
    public static int string_7f1302de = 2131952350;
    public static int string_7f1302e3 = 2131952355;
    public static int string_7f1302e4 = 2131952356;
    public static int string_7f1302e5 = 2131952357;
    public static int string_7f1302e6 = 2131952358;
    public static int string_7f1302e8 = 2131952360;
    public static int string_7f1302e9 = 2131952361;
    public static int string_7f1302ec = 2131952364;
    public static int string_7f1302ed = 2131952365;
    public static int string_7f1302ee = 2131952366;
    public static int string_7f1302ef = 2131952367;
    public static int string_7f1302f0 = 2131952368;
    public static int string_7f1302f1 = 2131952369;
    public static int string_7f1302f7 = 2131952375;
    public static int string_7f1302f9 = 2131952377;
    public static int string_7f1302fb = 2131952379;
    public static int string_7f1302fc = 2131952380;
    public static int string_7f1302fd = 2131952381;
    public static int string_7f1302fe = 2131952382;
    public static int string_7f1302ff = 2131952383;
    public static int string_7f130300 = 2131952384;
    public static int string_7f130301 = 2131952385;
    /**
     * 0302 ends the second group. Its value, 2131952386, sits just below that of 0303, the first
     * field declared.
     */
    public static int string_7f130302 = 2131952386;
}
