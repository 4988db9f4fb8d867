/*
 * Maps levels 1 and 2 to their localized string resources and any other level to an empty string.
 */
package app.comic.util2;

import android.content.Context;

import com.bravovio.comic.base.utils.R;

public abstract class LevelLabels {
   public static String getLabel(Context context, int level) {
      if (level == 1) {
         return context.getResources().getString(R.string.level_one);
      } else if (level == 2) {
         return context.getResources().getString(R.string.level_two);
      } else {
         return "";
      }
   }
}
