/*
 * Singleton that reads and writes the local font size as a float in PreferenceStore under the
 * single key "local_font_size". On reads, the caller supplies the fallback value.
 */
package settings;

import app.prefs.PreferenceStore;

public final class FontSizePreferences {
   public static final FontSizePreferences INSTANCE = new FontSizePreferences();

   private FontSizePreferences() {
   }

   public final float getLocalFontSize(float defaultSize) {
      return PreferenceStore.getFloat("local_font_size", defaultSize);
   }

   public final void setLocalFontSize(float size) {
      PreferenceStore.putFloat("local_font_size", size);
   }
}
