/*
 * Holds twelve string resource identifiers in reassignable public static ints.
 */
package com.bravovio.comic.base.utils;

public final class R$string {
    public static int stringRef1 = 2131951972;
    /**
     * Sorting the names as text puts stringRef10 to stringRef12 right after stringRef1, ahead of
     * stringRef2.
     */
    public static int stringRef10 = 2131952082;
    public static int stringRef11 = 2131952116;
    public static int stringRef12 = 2131952117;
    public static int stringRef2 = 2131952009;
    public static int stringRef3 = 2131952013;
    public static int stringRef4 = 2131952027;
    public static int stringRef5 = 2131952029;
    public static int stringRef6 = 2131952042;
    public static int stringRef7 = 2131952043;
    public static int stringRef8 = 2131952044;
    public static int stringRef9 = 2131952045;
}
