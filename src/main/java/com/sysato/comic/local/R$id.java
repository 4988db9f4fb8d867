/*
 * Declares twenty-eight view id fields, and each field's ordinal name matches its rank by value,
 * from firstId as the smallest to twentyEighthId as the largest.
 */
package com.sysato.comic.local;

/**
 * These fields are non-final, so callers read them at run time. The reward view reads
 * com.sysato.comic.reward.R$id, not this class, so changing values here does not affect it.
 */
public final class R$id {

    /**
     * Declared first even though it holds the largest value, and twentySeventhId also sorts after
     * twentySixthId numerically, so declaration order differs from value order.
     */
    public static int twentyEighthId = 2131364523;

    public static int twentySeventhId = 2131364415;

    public static int firstId = 2131362398;

    public static int secondId = 2131362400;

    public static int thirdId = 2131362401;

    public static int fourthId = 2131362404;

    public static int fifthId = 2131362461;

    /**
     * sixthId through ninthId hold four consecutive values and share their names with the ids the
     * reward view looks up in its own R class.
     */
    public static int sixthId = 2131362465;

    public static int seventhId = 2131362466;

    public static int eighthId = 2131362467;

    public static int ninthId = 2131362468;

    public static int tenthId = 2131362476;

    public static int eleventhId = 2131362550;

    public static int twelfthId = 2131362551;

    public static int thirteenthId = 2131362552;

    public static int fourteenthId = 2131362553;

    public static int fifteenthId = 2131362583;

    public static int sixteenthId = 2131362708;

    public static int seventeenthId = 2131363187;

    public static int eighteenthId = 2131363991;

    public static int nineteenthId = 2131364079;

    public static int twentiethId = 2131364109;

    public static int twentyFirstId = 2131364284;

    public static int twentySecondId = 2131364300;

    public static int twentyThirdId = 2131364303;

    public static int twentyFourthId = 2131364305;

    public static int twentyFifthId = 2131364307;

    public static int twentySixthId = 2131364357;
}
