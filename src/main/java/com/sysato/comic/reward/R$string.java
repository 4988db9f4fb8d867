/*
 * Holds twelve int constants under a string grouping, read by field name; the values rise in field
 * order but are not all consecutive.
 */
package com.sysato.comic.reward;

public final class R$string {
    public static int string_7f130608 = 2131953160;
    public static int string_7f130609 = 2131953161;
    public static int string_7f13060a = 2131953162;
    public static int string_7f13060f = 2131953167;
    public static int string_7f130610 = 2131953168;
    public static int string_7f130611 = 2131953169;
    public static int string_7f130612 = 2131953170;
    /**
     * This field and the next two take consecutive values, 2131953178 through 2131953180.
     */
    public static int string_7f13061a = 2131953178;
    public static int string_7f13061b = 2131953179;
    public static int string_7f13061c = 2131953180;
    public static int string_7f13061e = 2131953182;
    public static int string_7f13061f = 2131953183;
}
