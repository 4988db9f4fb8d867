/*
 * Stores the last selected type or tab for the download, favorite, history, English favorite and
 * bookcase screens as int preferences. Each getter is paired with a setter on the same key.
 * Bookcase uses the "bookcase_pref" store through PreferenceStore, while the rest go through
 * Preferences, and callers pass their own fallback for reads.
 */
package app.comic.util2;

import app.prefs.PreferenceStore;
import app.storage.Preferences;

public abstract class SelectedTabPrefs {
   public static int getDownloadSelectedType(int defaultType) {
      return Preferences.getInt("download_selected_type", defaultType);
   }

   public static int getFavoriteSelectedType(int defaultType) {
      return Preferences.getInt("favorite_selected_type", defaultType);
   }

   public static int getHistorySelectedType(int defaultType) {
      return Preferences.getInt("history_selected_type", defaultType);
   }

   /**
    * This key must stay identical to the one in setBookcaseLastTab, or the saved tab is no longer
    * read back.
    */
   public static int getBookcaseLastTab(int defaultType) {
      return PreferenceStore.getInt("bookcase_pref", "bookcase_last_tab", defaultType);
   }

   public static int getEnglishFavoriteSelectedType(int defaultType) {
      return Preferences.getInt("english_favorite_selected_type", defaultType);
   }

   public static void setDownloadSelectedType(final int type) {
      Preferences.putInt("download_selected_type", type);
   }

   public static void setFavoriteSelectedType(final int type) {
      Preferences.putInt("favorite_selected_type", type);
   }

   public static void setHistorySelectedType(final int type) {
      Preferences.putInt("history_selected_type", type);
   }

   public static void setBookcaseLastTab(final int type) {
      PreferenceStore.putInt("bookcase_pref", "bookcase_last_tab", type);
   }

   public static void setEnglishFavoriteSelectedType(final int type) {
      Preferences.putInt("english_favorite_selected_type", type);
   }
}
