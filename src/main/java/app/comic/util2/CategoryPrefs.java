/*
 * Reads and writes the category screen's saved selection (an order id, a sub id and a content id)
 * and the channel list hidden flag. Each value is kept in the shared Preferences store under its
 * own fixed key.
 */
package app.comic.util2;

import android.content.Context;

import app.storage.Preferences;

public abstract class CategoryPrefs {
    public static String getCategoryOrderId(final Context context) {
        // Returns null when no order id has been stored.
        return Preferences.getString("category_order_id", null);
    }

    public static int getCategorySubId(final Context context) {
        // Returns -1 when no sub id has been stored; the content id getter below uses the same -1
        // default.
        return Preferences.getInt("category_sub_id", -1);
    }

    public static int getCategoryContentId(final Context context) {
        return Preferences.getInt("category_content_id", -1);
    }

    public static boolean isChannelListHidden() {
        // Defaults to false, so the channel list counts as shown until setChannelListHidden(true)
        // is called.
        return Preferences.getBoolean("channel_list_order_hidden_status", false);
    }

    public static void setCategoryContentId(final Context context, final int contentId) {
        Preferences.putInt("category_content_id", contentId);
    }

    public static void setCategoryOrderId(final Context context, final String orderId) {
        Preferences.putString("category_order_id", orderId);
    }

    public static void setCategorySubId(final Context context, final int subId) {
        Preferences.putInt("category_sub_id", subId);
    }

    public static void setChannelListHidden(final boolean hidden) {
        Preferences.putBoolean("channel_list_order_hidden_status", hidden);
    }
}
