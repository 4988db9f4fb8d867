/*
 * Two integer string-resource identifiers, stored in mutable static fields.
 */
package com.bravovio.comic.base.constant;

public final class R$string {

    public static int constant_string_1 = 2131951892;

    public static int constant_string_2 = 2131951893;
}
