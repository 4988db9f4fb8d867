/*
 * Seven string resource identifiers in public static fields that are not final.
 */
package com.bravovio.download;

public final class R$string {
    public static int stringRef1 = 2131952462;
    public static int stringRef2 = 2131952463;
    public static int stringRef3 = 2131952464;
    public static int stringRef4 = 2131952465;
    /**
     * Values jump from 2131952465 to 2131952504 here, so they are not contiguous.
     */
    public static int stringRef5 = 2131952504;
    public static int stringRef6 = 2131952505;
    public static int stringRef7 = 2131952507;
}
