/*
 * Holds 119 string resource identifiers as public static int fields, stringRef1 through
 * stringRef119, declared in name order rather than numeric order. Because the fields are not
 * final, they are not compile-time constants. Each use reads the current value at run time, any
 * code with access can overwrite one, and none can appear as a switch case label. A reassignment
 * is seen by every reader of the field, not only by the code that made it.
 */
package com.bravovio.comic.base.res;

public final class R$string {
    public static int stringRef1 = 2131951958;
    /**
     * stringRef10 follows stringRef1 because the names sort as text, so a field's place in this
     * list says nothing about its suffix number; stringRef2 appears further down.
     */
    public static int stringRef10 = 2131952052;
    /**
     * stringRef100 holds 2131951943, lower than stringRef1's 2131951958, so values do not rise
     * with the suffix either.
     */
    public static int stringRef100 = 2131951943;
    public static int stringRef101 = 2131952023;
    public static int stringRef102 = 2131951944;
    public static int stringRef103 = 2131952024;
    public static int stringRef104 = 2131951945;
    public static int stringRef105 = 2131952025;
    public static int stringRef106 = 2131951946;
    public static int stringRef107 = 2131952026;
    public static int stringRef108 = 2131951947;
    public static int stringRef109 = 2131952028;
    public static int stringRef11 = 2131951963;
    public static int stringRef110 = 2131951948;
    public static int stringRef111 = 2131952031;
    public static int stringRef112 = 2131951951;
    public static int stringRef113 = 2131952034;
    public static int stringRef114 = 2131951952;
    public static int stringRef115 = 2131952035;
    public static int stringRef116 = 2131951953;
    public static int stringRef117 = 2131952036;
    public static int stringRef118 = 2131951954;
    public static int stringRef119 = 2131952037;
    public static int stringRef12 = 2131952061;
    public static int stringRef13 = 2131951964;
    public static int stringRef14 = 2131952062;
    public static int stringRef15 = 2131951965;
    public static int stringRef16 = 2131952063;
    public static int stringRef17 = 2131951966;
    public static int stringRef18 = 2131952065;
    public static int stringRef19 = 2131951967;
    /**
     * stringRef2 is 2131952040, which is 82 above stringRef1, so consecutive suffixes can be far
     * apart in value.
     */
    public static int stringRef2 = 2131952040;
    public static int stringRef20 = 2131952068;
    public static int stringRef21 = 2131951968;
    public static int stringRef22 = 2131952069;
    public static int stringRef23 = 2131951969;
    public static int stringRef24 = 2131952070;
    public static int stringRef25 = 2131951973;
    public static int stringRef26 = 2131952071;
    public static int stringRef27 = 2131951974;
    public static int stringRef28 = 2131952072;
    public static int stringRef29 = 2131951975;
    public static int stringRef3 = 2131951959;
    public static int stringRef30 = 2131952074;
    public static int stringRef31 = 2131951976;
    public static int stringRef32 = 2131952076;
    public static int stringRef33 = 2131951977;
    public static int stringRef34 = 2131952077;
    public static int stringRef35 = 2131951978;
    public static int stringRef36 = 2131952079;
    public static int stringRef37 = 2131951979;
    public static int stringRef38 = 2131952080;
    public static int stringRef39 = 2131951980;
    public static int stringRef4 = 2131952041;
    public static int stringRef40 = 2131952084;
    public static int stringRef41 = 2131951981;
    public static int stringRef42 = 2131952087;
    public static int stringRef43 = 2131951982;
    public static int stringRef44 = 2131952088;
    public static int stringRef45 = 2131951983;
    public static int stringRef46 = 2131952089;
    public static int stringRef47 = 2131951984;
    public static int stringRef48 = 2131952090;
    public static int stringRef49 = 2131951988;
    public static int stringRef5 = 2131951960;
    public static int stringRef50 = 2131952091;
    public static int stringRef51 = 2131951991;
    public static int stringRef52 = 2131952092;
    /**
     * stringRef53 holds 2131951887, the smallest value in this class, so neither the first nor the
     * last declared field marks the bottom of the range.
     */
    public static int stringRef53 = 2131951887;
    public static int stringRef54 = 2131951992;
    public static int stringRef55 = 2131952094;
    public static int stringRef56 = 2131951888;
    public static int stringRef57 = 2131951993;
    public static int stringRef58 = 2131952095;
    public static int stringRef59 = 2131951889;
    public static int stringRef6 = 2131952046;
    public static int stringRef60 = 2131951994;
    public static int stringRef61 = 2131952098;
    public static int stringRef62 = 2131951890;
    public static int stringRef63 = 2131951995;
    public static int stringRef64 = 2131952099;
    public static int stringRef65 = 2131951925;
    public static int stringRef66 = 2131952000;
    public static int stringRef67 = 2131952100;
    public static int stringRef68 = 2131951927;
    public static int stringRef69 = 2131952005;
    public static int stringRef7 = 2131951961;
    public static int stringRef70 = 2131952103;
    public static int stringRef71 = 2131951929;
    public static int stringRef72 = 2131952006;
    public static int stringRef73 = 2131952107;
    public static int stringRef74 = 2131951930;
    public static int stringRef75 = 2131952011;
    public static int stringRef76 = 2131952109;
    public static int stringRef77 = 2131951931;
    public static int stringRef78 = 2131952012;
    public static int stringRef79 = 2131952110;
    public static int stringRef8 = 2131952051;
    public static int stringRef80 = 2131951932;
    public static int stringRef81 = 2131952014;
    public static int stringRef82 = 2131952111;
    public static int stringRef83 = 2131951933;
    public static int stringRef84 = 2131952015;
    public static int stringRef85 = 2131952112;
    public static int stringRef86 = 2131951935;
    public static int stringRef87 = 2131952016;
    public static int stringRef88 = 2131952113;
    public static int stringRef89 = 2131951936;
    public static int stringRef9 = 2131951962;
    public static int stringRef90 = 2131952018;
    public static int stringRef91 = 2131952114;
    public static int stringRef92 = 2131951939;
    public static int stringRef93 = 2131952019;
    public static int stringRef94 = 2131952115;
    public static int stringRef95 = 2131951941;
    public static int stringRef96 = 2131952020;
    public static int stringRef97 = 2131952118;
    public static int stringRef98 = 2131951942;
    /**
     * stringRef99 closes the list in text order even though stringRef119 has the largest suffix.
     * The largest value, 2131952118, belongs to stringRef97 a few lines above.
     */
    public static int stringRef99 = 2131952022;
}
