/*
 * Lists analytics events, each pairing a fixed category with an action name read through the
 * getters. Several constants share a category, such as the four sys events.
 */
package app.stats;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum StatEvent {
   SYS_START("sys", "start"),
   SYS_END("sys", "end"),
   SYS_FOREGROUND("sys", "foreground"),
   SYS_BACKGROUND("sys", "background"),
   PV_SHOW("pv", "show"),
   PV_SHOW_BACK("pv", "show-back"),
   PV_HIDDEN("pv", "hidden"),
   CLICK("click", "click"),
   EXPOSE("expose", "expose"),
   LOG("log", "log");

   private final String action;
   private final String category;
   private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

   /**
    * The category argument comes first, so the first string of each constant is its category.
    */
   private StatEvent(String category, String action) {
      this.category = category;
      this.action = action;
   }

   public final String getAction() {
      return this.action;
   }

   public final String getCategory() {
      return this.category;
   }
}
