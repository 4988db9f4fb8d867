/*
 * Keeps a list of manga messages as one JSON array string in PreferenceStore, next to a separate
 * description string. Saving replaces the stored list but carries over each message's isNew flag
 * from the earlier copy. The count, mark-read and remove methods each re-read and re-parse that
 * same string, so they always act on the last persisted state, and every change is written
 * straight back. getLoginStatus reads only the UserSession token and touches no stored data.
 */
package com.sysato.comic.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sysato.comic.logics.AppPreferences;
import com.sysato.comic.models.MangaMessageResult;
import com.sysato.comic.models.UserSession;
import app.prefs.PreferenceStore;

public class MangaMessageStore {

    private static final String KEY_MANGA_MESSAGE = "manga_message";

    private static final String KEY_MANGA_DESCRIPTION = "manga_description";

    /**
     * Stores the description and the message list. If a list is already stored, it is merged with
     * the new one by message id, so a message already marked read stays read after a refresh.
     */
    public static void saveMangaMessages(Context context, String description, MangaMessageResult.MangaMessageItemResult[] messageResults) {
        PreferenceStore.putString(KEY_MANGA_DESCRIPTION, description);
        // Reads index 0 unconditionally, so callers must pass a non-empty array. The first
        // message's id becomes the stored message manga id.
        AppPreferences.setMessageMangaId(context, messageResults[0].id);
        String result = PreferenceStore.getString(KEY_MANGA_MESSAGE, "");
        // Nothing cached yet, so every item is written with the isNew value it arrived with.
        if (TextUtils.isEmpty(result)) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < messageResults.length; i++) {
                array.add((JSONObject) JSON.toJSON(messageResults[i]));
            }
            PreferenceStore.putString(KEY_MANGA_MESSAGE, array.toString());
        } else {
            JSONArray cacheMessageArray = JSONArray.parseArray(result);
            // keep the "isNew" flag of messages that were already cached
            for (int i = 0; i < messageResults.length; i++) {
                MangaMessageResult.MangaMessageItemResult newMessages = messageResults[i];
                // Compares against every cached entry. If the same id appears more than once in
                // the cache, the last match decides the flag.
                for (int j = 0; j < cacheMessageArray.size(); j++) {
                    JSONObject object = (JSONObject) cacheMessageArray.get(j);
                    if (newMessages.id == object.getInteger("id")) {
                        newMessages.isNew = object.getBoolean("isNew");
                    }
                }

            }
            // The old entries are dropped rather than appended to, so cached ids missing from the
            // new array disappear. Example: cache {5, isNew=false} and {6}, new array {5,
            // isNew=true}, {7} gives stored {5, false}, {7}.
            cacheMessageArray.clear();
            for (int i = 0; i < messageResults.length; i++) {
                cacheMessageArray.add((JSONObject) JSON.toJSON(messageResults[i]));
            }
            PreferenceStore.putString(KEY_MANGA_MESSAGE, cacheMessageArray.toString());
        }
    }

    /**
     * Returns null when nothing is stored or after clearMangaMessages, and an empty array when the
     * stored text is "[]". Each element is turned back into an item by re-serialising it and
     * parsing that text.
     */
    public static MangaMessageResult.MangaMessageItemResult[] getMangaMessages() {
        String result = PreferenceStore.getString(KEY_MANGA_MESSAGE, "");
        MangaMessageResult.MangaMessageItemResult[] messageResults = null;
        if (!TextUtils.isEmpty(result)) {
            JSONArray array = JSONArray.parseArray(result);
            messageResults = new MangaMessageResult.MangaMessageItemResult[array.size()];
            for (int i = 0; i < array.size(); i++) {
                MangaMessageResult.MangaMessageItemResult mangaMessageItemResult = JSON.parseObject(array.get(i).toString(), MangaMessageResult.MangaMessageItemResult.class);
                messageResults[i] = mangaMessageItemResult;
            }
        }
        return messageResults;
    }

    public static String getMangaDescription() {
        String result = PreferenceStore.getString(KEY_MANGA_DESCRIPTION, "");
        return result;
    }

    public static void clearMangaMessages() {
        PreferenceStore.putString(KEY_MANGA_MESSAGE, "");
    }

    public static void clearMangaDescription() {
        PreferenceStore.putString(KEY_MANGA_DESCRIPTION, "");
    }

    /**
     * Counts stored entries whose isNew is true. Null entries are skipped, and with no stored list
     * the result is 0.
     */
    public static int getNewMessageCount() {
        int count = 0;
        String result = PreferenceStore.getString(KEY_MANGA_MESSAGE, "");
        if (!TextUtils.isEmpty(result)) {
            JSONArray array = JSONArray.parseArray(result);
            for (int i = 0; i < array.size(); i++) {
                JSONObject object = (JSONObject) array.get(i);
                if (object != null) {
                    if (object.getBoolean("isNew")) {
                        count++;
                    }
                }
            }
        }

        return count;
    }


    /**
     * Sets isNew to false on every entry with this id that is still new, and persists after each
     * change. Entries that are already read cause no write.
     */
    public static void markMessageRead(int manga_id) {
        String result = PreferenceStore.getString(KEY_MANGA_MESSAGE, "");
        JSONArray cacheMessageArray;
        if (!TextUtils.isEmpty(result)) {
            cacheMessageArray = JSONArray.parseArray(result);
            for (int i = 0; i < cacheMessageArray.size(); i++) {
                JSONObject object = (JSONObject) cacheMessageArray.get(i);
                if (object.getInteger("id") == manga_id && object.getBoolean("isNew")) {
                    object.put("isNew", false);
                    cacheMessageArray.set(i, object);
                    PreferenceStore.putString(KEY_MANGA_MESSAGE, cacheMessageArray.toString());
                }
            }
        }
    }

    /**
     * Removes all entries with this id and persists after each removal.
     */
    public static void removeMessage(int manga_id) {
        String result = PreferenceStore.getString(KEY_MANGA_MESSAGE, "");
        JSONArray cacheMessageArray;
        if (!TextUtils.isEmpty(result)) {
            cacheMessageArray = JSONArray.parseArray(result);
            for (int i = 0; i < cacheMessageArray.size(); i++) {
                JSONObject object = (JSONObject) cacheMessageArray.get(i);
                if (object.getInteger("id") == manga_id) {
                    cacheMessageArray.remove(i);
                    // Steps back so the element that shifted into slot i is checked too. Otherwise
                    // two adjacent matches would leave the second one in place.
                    i--;
                    PreferenceStore.putString(KEY_MANGA_MESSAGE, cacheMessageArray.toString());
                }
            }
        }
    }

    /**
     * Returns 0 when the session holds a non-empty access token, otherwise -1.
     */
    public static int getLoginStatus() {
        int status = -1;
        if (!TextUtils.isEmpty(UserSession.getInstance().accessToken)) {
            status = 0;
        }
        return status;
    }
}
