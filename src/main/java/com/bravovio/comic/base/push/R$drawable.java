/*
 * Three drawable resource identifiers kept in public static int fields that are not final.
 */
package com.bravovio.comic.base.push;

public final class R$drawable {
    public static int drawableRef1 = 2131231215;
    public static int drawableRef2 = 2131231216;
    public static int drawableRef3 = 2131231217;
}
