/*
 * A fixed set of color hex strings, each constant returning its string through getHex. Most use
 * #RRGGBB; COLOR_CCFFFFFF uses #AARRGGBB with an alpha prefix.
 */
package com.sysato.comic.view;

public enum ColorPalette {

    COLOR_2D2D2D("#2d2d2d"),
    COLOR_818181("#818181"),
    COLOR_313131("#313131"),
    COLOR_B2B2B2("#B2B2B2"),
    COLOR_FFFFFF("#ffffff"),
    COLOR_CCFFFFFF("#CCffffff"),
    COLOR_A9A9B0("#A9A9B0"),
    COLOR_A8ABB9("#A8ABB9");

    /**
     * A Kotlin EnumEntries list of every constant, in declaration order.
     */
    private static final kotlin.enums.EnumEntries LOOKUP = kotlin.enums.EnumEntriesKt.enumEntries(values());

    private final String hex;

    ColorPalette(String hex) {
        this.hex = hex;
    }

    public final String getHex() {
        return hex;
    }
}
