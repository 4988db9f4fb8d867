/*
 * Formats counts into short localized strings with up to two decimals, using different cut-offs
 * for English and other languages, and also formats floats to one decimal.
 */
package app.comic.util2;

import android.content.Context;

import com.bravovio.comic.base.utils.R;

import app.font.LanguageUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public abstract class NumberFormatter {
   /**
    * Below 10,000 the number is printed whole; below 100,000,000 it is divided by 1,000 for
    * count_thousand; beyond that it is divided by 1,000,000 for count_million. Example: 25,000
    * gives "25" in count_thousand.
    */
   private static String formatCountSimple(final Context context, final int number) {
      NumberFormat formatter = new DecimalFormat("#.##");
      String result;
      if (number < 10000) {
         result = formatter.format((long)number);
      } else if (number < 100000000) {
         result = context.getResources().getString(R.string.count_thousand, formatter.format((float)number / 1000.0F));
      } else {
         result = context.getResources().getString(R.string.count_million, formatter.format((float)number / 1000000.0F));
      }

      return result;
   }

   /**
    * English uses 1,000 and 1,000,000 as cut-offs, so 1,500 gives "1.5" in count_k where the
    * locale's decimal separator is a dot.
    */
   public static String formatCount(final Context context, final int number) {
      String result;
      if (LanguageUtils.helper.isEnglish()) {
         NumberFormat formatter = new DecimalFormat("#.##");
         if (number < 1000) {
            result = formatter.format((long)number);
         } else if (number < 1000000) {
            result = context.getResources().getString(R.string.count_k, formatter.format((float)number / 1000.0F));
         } else {
            result = context.getResources().getString(R.string.count_m, formatter.format((float)number / 1000000.0F));
         }
      } else {
         result = formatCountSimple(context, number);
      }

      return result;
   }

   public static String formatDecimal(final float val) {
      String result;
      // Rounds to at most one decimal digit.
      DecimalFormat formatter = new DecimalFormat("#.#");
      result = formatter.format((double)val);
      String[] parts = result.split(".");
      if (parts.length >= 2) {
         String decimalPart = parts[1];
         if ("0".equals(decimalPart)) {
            result = parts[0];
         }
      }

      return result;
   }
}
