/*
 * Three levels, each pairing a number from 1 to 3 with a float threshold that falls from 3000 to
 * 1000 as the number rises; ENTRIES wraps values() as a Kotlin EnumEntries list.
 */
package app.comic.util2;

public enum UserLevel {
   LEVEL_1(1, 3000.0F),
   LEVEL_2(2, 2000.0F),
   LEVEL_3(3, 1000.0F);

   private static final kotlin.enums.EnumEntries<UserLevel> ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
   private final int levelValue;
   private final float threshold;

   private UserLevel(final int value, final float threshold) {
      this.levelValue = value;
      this.threshold = threshold;
   }

   public final int getValue() {
      return this.levelValue;
   }

   public final float getThreshold() {
      return this.threshold;
   }
}
