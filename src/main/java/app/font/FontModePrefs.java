/*
 * Stores font modes in Preferences: the book mode as an int defaulting to 0 and the comic mode as
 * a string defaulting to "zh_tw". Each has a "last" value under its own key, so a previous choice
 * can be kept apart from the current one. Setters only write their own key; nothing here copies
 * the current mode into the last one.
 */
package app.font;

import app.storage.Preferences;

public abstract class FontModePrefs {
	public static int getFontMode() {
		return Preferences.getInt("font_mode", 0);
	}

	/**
	 * Defaults to "zh_tw" when unset, the same default as the last comic mode.
	 */
	public static String getComicFontMode() {
		return Preferences.getString("comic_font_mode", "zh_tw");
	}

	public static int getLastBookFontMode() {
		return Preferences.getInt("last_book_font_mode", 0);
	}

	public static String getLastComicFontMode() {
		return Preferences.getString("last_comic_font_mode", "zh_tw");
	}

	public static void setLastBookFontMode(int mode) {
		Preferences.putInt("last_book_font_mode", mode);
	}

	public static void setLastComicFontMode(String mode) {
		Preferences.putString("last_comic_font_mode", mode);
	}

	public static void setFontMode(int mode) {
		Preferences.putInt("font_mode", mode);
	}

	public static void setComicFontMode(String mode) {
		Preferences.putString("comic_font_mode", mode);
	}
}
