/*
 * Keeps one shared reading style whose two indices map to text size and colour resources.
 * loadSettings copies the stored values into the fields through the setters, which write each
 * value back to storage. Until loadSettings runs, both indices are 0, which selects the first size
 * and the first scheme. The getters index the arrays directly, while the colour name and darkness
 * come from ReaderTheme.
 */
package com.sysato.comic.logics.book;

import com.sysato.comic.R;
import app.comic.util2.ReadSettings;
import app.reader.ReaderTheme;
import app.context.AppContext;

/**
 * Stores the text size and colour scheme as indices and persists each one through ReadSettings.
 * Valid indices are 0 to 6 for text size and 0 to 4 for colour; a stored value outside these
 * ranges makes the getters throw ArrayIndexOutOfBoundsException.
 */
public class ReadingStyle {
    private static ReadingStyle instance;

    //字号
    private int textSizeIndex;
    /**
     * Parallel to textSizesPx: the same index picks a dimension resource here and the matching
     * number there. For example, index 3 gives text_19_size and 19.
     */
    private final static int[] textSizeResIds = { R.dimen.text_13_size, R.dimen.text_15_size, R.dimen.text_16_size, R.dimen.text_19_size, R.dimen.text_22_size,R.dimen.text_25_size, R.dimen.text_28_size };
    private final static int[] textSizesPx = { 13, 15, 16, 19, 22, 25, 28 };

    //配色: 第一维取色号，从0开始到 n-1；第二维取前一个为文字颜色，后一个为背景色
    private int colorSchemeIndex;
    /**
     * getTextColor and getBackgroundColor return these resource ids, not resolved colour values.
     */
    private final static int[][] colorSchemes = { { R.color.black_text_color, R.color.white },
            { R.color.dark_brown_text_color, R.color.brown_bg_color },
            { R.color.dark_blue_text_color, R.color.cyan_blue_bg_color },
            { R.color.dark_green_text_color, R.color.green_bg_color },
            { R.color.dark_gray_text_color, R.color.grey_900_bg_color } };

    /**
     * Created lazily on the first call. It needs no Context because settings are reached through
     * AppContext.
     */
    public static ReadingStyle getInstance() {
        if (instance == null) {
            synchronized (ReadingStyle.class) {
                if (instance == null)
                    instance = new ReadingStyle();
            }
        }
        return instance;
    }

    private ReadingStyle() {}

    public void loadSettings() {
        setTextSizeIndex(readTextSizeIndex());
        setColorSchemeIndex(readColorSchemeIndex());
    }

    /**
     * Writes through to storage on every call, with no range check on the index.
     */
    public void setTextSizeIndex(int index) {
        textSizeIndex = index;
        ReadSettings.setTextSize(AppContext.getApplication(), index);
    }

    private int readTextSizeIndex() {
        return ReadSettings.getTextSize(AppContext.getApplication());
    }

    /**
     * Like setTextSizeIndex, stores the index unchecked and persists it immediately, so the next
     * loadSettings restores it.
     */
    public void setColorSchemeIndex(int index) {
        colorSchemeIndex = index;
        ReadSettings.setReadColor(AppContext.getApplication(), index);

    }

    private int readColorSchemeIndex() {
        return ReadSettings.getReadColor(AppContext.getApplication());
    }

    public int getTextSizeIndex() {
        return textSizeIndex;
    }

    public int getColorSchemeIndex() {
        return colorSchemeIndex;
    }

    public int getTextColor() {
        return colorSchemes[colorSchemeIndex][0];
    }

    public int getBackgroundColor() {
        return colorSchemes[colorSchemeIndex][1];
    }

    public int getTextSizeRes() {
        return textSizeResIds[textSizeIndex];
    }

    public int getTextSizePx() {
        return textSizesPx[textSizeIndex];
    }

    /** The colour scheme's name and darkness are ReaderTheme's, which reads the same stored index. */
    public String getColorName() {
        return ReaderTheme.getInstance().getThemeName();
    }

    public boolean isDarkColor() {
        return ReaderTheme.getInstance().isDarkTheme();
    }
}
