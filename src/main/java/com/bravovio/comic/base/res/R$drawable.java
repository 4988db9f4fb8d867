/*
 * Holds 41 drawable resource identifiers as public static ints that are not final, so each read
 * fetches the current value and any code may reassign one. Fields are listed by name as text, not
 * by number or value.
 */
package com.bravovio.comic.base.res;

public final class R$drawable {
    public static int drawableRef1 = 2131231260;
    /**
     * drawableRef10 comes right after drawableRef1 because of that text ordering.
     */
    public static int drawableRef10 = 2131231298;
    public static int drawableRef11 = 2131231299;
    /**
     * drawableRef12 to drawableRef14 jump to 2131231996 and above, far past drawableRef11's
     * 2131231299, so neighbouring names need not hold neighbouring values.
     */
    public static int drawableRef12 = 2131231996;
    public static int drawableRef13 = 2131231997;
    public static int drawableRef14 = 2131231998;
    /**
     * drawableRef15 holds the largest value here, 2131232232.
     */
    public static int drawableRef15 = 2131232232;
    /**
     * drawableRef16 holds 2131231180, the smallest value here, below drawableRef1.
     */
    public static int drawableRef16 = 2131231180;
    public static int drawableRef17 = 2131231184;
    public static int drawableRef18 = 2131231185;
    public static int drawableRef19 = 2131231186;
    public static int drawableRef2 = 2131231264;
    public static int drawableRef20 = 2131231187;
    public static int drawableRef21 = 2131231218;
    public static int drawableRef22 = 2131231222;
    public static int drawableRef23 = 2131231224;
    public static int drawableRef24 = 2131231228;
    public static int drawableRef25 = 2131231229;
    public static int drawableRef26 = 2131231230;
    public static int drawableRef27 = 2131231231;
    public static int drawableRef28 = 2131231232;
    public static int drawableRef29 = 2131231233;
    public static int drawableRef3 = 2131231265;
    public static int drawableRef30 = 2131231234;
    public static int drawableRef31 = 2131231236;
    public static int drawableRef32 = 2131231237;
    public static int drawableRef33 = 2131231238;
    public static int drawableRef34 = 2131231242;
    public static int drawableRef35 = 2131231253;
    public static int drawableRef36 = 2131231254;
    public static int drawableRef37 = 2131231255;
    public static int drawableRef38 = 2131231256;
    public static int drawableRef39 = 2131231257;
    public static int drawableRef4 = 2131231269;
    public static int drawableRef40 = 2131231258;
    public static int drawableRef41 = 2131231259;
    public static int drawableRef5 = 2131231270;
    public static int drawableRef6 = 2131231271;
    public static int drawableRef7 = 2131231275;
    public static int drawableRef8 = 2131231281;
    public static int drawableRef9 = 2131231282;
}
