package app.reader;

import com.sysato.comic.fiction.R;

import app.comic.util2.ReadSettings;

/**
 * The novel reader's colours: one of five themes, the index the reader keeps in ReadSettings'
 * read colour. The index is also the footer colour index the reader's rows take (0 to 4).
 */
public final class ReaderTheme {
    private static final ReaderTheme instance = new ReaderTheme();

    private static final String[] names = {"black_white", "black_brown", "black_blue", "black_green", "white_grey"};
    private static final int[] backgrounds = {R.color.reader_bg_white, R.color.reader_bg_brown,
            R.color.reader_bg_blue, R.color.reader_bg_green, R.color.reader_bg_night};
    private static final int[] texts = {R.color.reader_text_day, R.color.reader_text_day,
            R.color.reader_text_day, R.color.reader_text_day, R.color.reader_text_night};

    private ReaderTheme() {
    }

    public static ReaderTheme getInstance() {
        return instance;
    }

    /** A stored index out of range reads as the first theme. */
    private int index() {
        int index = ReadSettings.getReadColor(null);
        return index >= 0 && index < names.length ? index : 0;
    }

    public int getFooterColor() {
        return index();
    }

    public String getThemeName() {
        return names[index()];
    }

    public boolean isDarkTheme() {
        return index() == names.length - 1;
    }

    public int getBackgroundColor() {
        return backgrounds[index()];
    }

    public int getTextColorOff() {
        return texts[index()];
    }

    /** The colour of the paragraph being read (the one the reader's position is on). */
    public int getTextColorOn() {
        return R.color.reader_text_highlight;
    }
}
