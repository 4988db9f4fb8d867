/*
 * Lists the tabs, each pairing a numeric value from 1 to 5 with a string resource used as its
 * title.
 */
package app.activity;

import com.sysato.comic.mine.R$string;

public enum TabType {
    TYPE_TREND(1, R$string.B),
    TYPE_RECENTLY(2, R$string.D),
    TYPE_WATCHED(3, R$string.C),
    TYPE_POST(4, R$string.A),
    TYPE_MEDAL(5, R$string.z);


    /**
     * Separate from the ordinal: TYPE_TREND has ordinal 0 but value 1.
     */
    private final int value;
    private final int titleRes;
    public final int getValue() {
        return this.value;

    }

    public final int getTitleRes() {
        return this.titleRes;

    }

    TabType(int value, int titleRes) {
        this.value = value;
        this.titleRes = titleRes;
    }
}
