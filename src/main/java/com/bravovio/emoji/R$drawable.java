/*
 * Holds sixteen drawable resource identifiers as reassignable public static ints, listed by name
 * as text, so drawableRef10 to drawableRef16 come before drawableRef2.
 */
package com.bravovio.emoji;

public final class R$drawable {
    public static int drawableRef1 = 2131231743;
    public static int drawableRef10 = 2131231754;
    public static int drawableRef11 = 2131231755;
    /**
     * Values skip some numbers: drawableRef12 is 2131231757 while drawableRef11 is 2131231755.
     */
    public static int drawableRef12 = 2131231757;
    public static int drawableRef13 = 2131231759;
    public static int drawableRef14 = 2131231760;
    public static int drawableRef15 = 2131231761;
    public static int drawableRef16 = 2131231765;
    public static int drawableRef2 = 2131231744;
    public static int drawableRef3 = 2131231746;
    public static int drawableRef4 = 2131231747;
    public static int drawableRef5 = 2131231748;
    public static int drawableRef6 = 2131231749;
    public static int drawableRef7 = 2131231750;
    public static int drawableRef8 = 2131231751;
    public static int drawableRef9 = 2131231752;
}
