package app.dialog4;

/**
 * Told the language the reader picks: 1 traditional Chinese, 2 simplified Chinese, 3 English.
 */
public interface LanguageChangeListener {
    void onLanguageSelected(int language);
}
