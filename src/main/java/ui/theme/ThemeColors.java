/*
 * Shared ARGB colour ints parsed once from hex strings; colorPrimary points at the sky blue.
 */
package ui.theme;

import android.graphics.Color;

public abstract class ThemeColors {

    public static final int colorSkyBlue = Color.parseColor ("#83cde6");
    public static final int colorGrayLight = Color.parseColor ("#dddddd");
    /**
     * The eight-digit form puts the alpha byte first, so this gray is slightly translucent.
     */
    public static final int colorTranslucentGray = Color.parseColor ("#f0cfcfcf");
    public static final int colorGray = Color.parseColor ("#b5b5b5");
    public static final int colorDarkGray = Color.parseColor ("#666666");

    public static final int colorPrimary = colorSkyBlue;
}
