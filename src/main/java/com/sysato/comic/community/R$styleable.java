/*
 * Lists attribute-id arrays in ascending order. A position in an array is the index used with a
 * TypedArray built from that array.
 */
package com.sysato.comic.community;

public final class R$styleable {
    public static int[] styleable_7f0300f2 = {2130968818, 2130968819, 2130968820, 2130968821, 2130968822, 2130968823, 2130968824, 2130968825, 2130968826, 2130968827};
    /**
     * 16843017 is 0x01010109, the same as the name's suffix; the last entry lies in the 0x7F
     * range.
     */
    public static int[] styleable_01010109 = {16843017, 16843264, 2130969163};
}
