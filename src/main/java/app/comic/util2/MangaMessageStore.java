/*
 * Keeps the message list as a JSON array string in the "manga_message" preference, with a
 * description string and a previous list beside it. Each method reads the string, parses it,
 * changes it and writes it back. Entries are matched by their integer "id", and their unread state
 * is the "isNew" flag. An empty string means no messages, and every reader checks for that first.
 */
package app.comic.util2;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import app.home.model.ListResult;
import app.settings.UserSettings;
import app.storage.Preferences;

public abstract class MangaMessageStore {
    /**
     * Empty strings read as no messages; "manga_last_message" is left as it is.
     */
    public static void clearMessages() {
        Preferences.putString("manga_message", "");
        Preferences.putString("manga_description", "");
    }


    /**
     * Removes every entry with this id; nothing is written when none matches.
     */
    public static void removeMessage(int id) {
        String message = Preferences.getString("manga_message", "");
        if (!TextUtils.isEmpty(message)) {
            JSONArray jsonArray = JSONArray.parseArray(message);
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                if (jsonObject.getInteger("id").intValue() == id) {
                    jsonArray.remove(i);
                    // Steps back because remove shifts later entries down. Example: with ids
                    // [5,5,7], removing 5 deletes both 5s.
                    i--;
                    Preferences.putString("manga_message", jsonArray.toString());
                }
            }
        }
    }


    public static String getDescription() {
        return Preferences.getString("manga_description", "");
    }


    /**
     * Returns null when nothing is stored; otherwise returns the items in stored order.
     */
    public static ListResult.ArticleItem[] getMessages() {
        String json = Preferences.getString("manga_message", "");
        if (!TextUtils.isEmpty(json)) {
            JSONArray jsonArray = JSONArray.parseArray(json);
            ListResult.ArticleItem[] items = new ListResult.ArticleItem[jsonArray.size()];
            for (int i = 0; i < jsonArray.size(); i++) {
                ListResult.ArticleItem item =
                        (ListResult.ArticleItem) JSON.parseObject(jsonArray.get(i).toString(),
                                ListResult.ArticleItem.class
                        );
                items[i] = item;
            }
            return items;
        }
        return null;
    }


    /**
     * Counts entries whose "isNew" is true; a missing flag counts as false and null entries are
     * skipped.
     */
    public static int countNewMessages() {

        String json = Preferences.getString("manga_message", "");
        if (!TextUtils.isEmpty(json)) {
            int count = 0;
            JSONArray jsonArray = JSONArray.parseArray(json);
            for (int x = 0; x < jsonArray.size(); x++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(x);
                if (jsonObject != null && jsonObject.getBooleanValue("isNew")) {
                    count++;
                }
            }
            return count;
        }
        return 0;
    }


    public static void markMessageRead(int id) {
        String messageStr = Preferences.getString("manga_message", "");
        if (!TextUtils.isEmpty(messageStr)) {
            JSONArray jsonArray = JSONArray.parseArray(messageStr);
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                // Writes only when an entry actually changes from new to read, so a repeated call
                // stores nothing.
                if (jsonObject.getInteger("id").intValue() == id && jsonObject.getBooleanValue("isNew")) {
                    jsonObject.put("isNew", Boolean.valueOf(false));
                    jsonArray.set(i, jsonObject);
                    Preferences.putString("manga_message", jsonArray.toString());
                }
            }
        }
    }


    /**
     * Exchanges the current and previous lists, so two calls in a row restore the original state.
     * Example: current A and previous B become current B and previous A.
     */
    public static void swapMessages() {
        String last = Preferences.getString("manga_last_message", "");
        Preferences.putString("manga_last_message", Preferences.getString("manga_message", ""));
        Preferences.putString("manga_message", last);
    }


    /**
     * items must hold at least one entry, because the first item's id is stored through
     * UserSettings.
     */
    public static void saveMessages(Context context, String description, ListResult.ArticleItem[] items) {
        Preferences.putString("manga_description", description);
        UserSettings.setMangaMessageId(context, items[0].id);
        String mangaMessage = Preferences.getString("manga_message", "");
        // With nothing stored, the items are saved with the isNew flags they arrived with.
        if (TextUtils.isEmpty(mangaMessage)) {
            JSONArray jsonArray = new JSONArray();
            ListResult.ArticleItem[] items2 = items;
            for (ListResult.ArticleItem item : items2) {
                jsonArray.add((JSONObject) JSON.toJSON(item));
            }
            Preferences.putString("manga_message", jsonArray.toString());
            return;
        }

        // Carry the stored "isNew" flags over to the new items
        JSONArray jsonArray = JSONArray.parseArray(mangaMessage);
        for (int i = 0; i < items.length; i++) {
            ListResult.ArticleItem newItem = items[i];
            for (int j = 0; j < jsonArray.size(); j++) {
                JSONObject existItem = (JSONObject) jsonArray.get(j);
                // Items not found in the old list keep their incoming flag, and old entries
                // missing from the new list are dropped by the clear below. Example: stored
                // [{1,false},{2,true}] and new [2,3] with 3 new give [{2,true},{3,true}].
                if (newItem.id == existItem.getInteger("id").intValue()) {
                    newItem.isNew = existItem.getBooleanValue("isNew");
                }
            }
        }
        jsonArray.clear();
        ListResult.ArticleItem[] items3 = items;
        for (ListResult.ArticleItem item2 : items3) {
            jsonArray.add((JSONObject) JSON.toJSON(item2));
        }
        Preferences.putString("manga_message", jsonArray.toString());
    }
}
