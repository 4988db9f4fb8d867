/*
 * Receives Firebase data messages and keeps the top-bar messages in PushMessageManager in step
 * with them. A "new_topbar_message" has its JSON "data" entry parsed into a MessageItem, which is
 * added. A "close_topbar_message" builds an item carrying only the id and removes it. Messages
 * with no data payload or another type are ignored, and JSON errors are printed and the message
 * dropped.
 */
package com.sysato.comic.service;

import app.auth.BaseApplication;
import app.notice.ApiResponse;
import app.push.PushMessageManager;

import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelfFireBaseMessageService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Notification-only messages carry an empty data map and skip all handling.
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> map = remoteMessage.getData();
            final String type = map.get("type");
            if ("new_topbar_message".equals(type)) {
                showTopbarMessage(map);
            } else if ("close_topbar_message".equals(type)) {
                String data = map.get("data");
                try {
                    JSONObject json = new JSONObject(data);
                    ApiResponse.MessageItem pmi = new ApiResponse.MessageItem();
                    // Only the id is filled in; a missing "id" becomes 0 through optInt, and that
                    // item is still passed to removePushMessage.
                    pmi.id = json.optInt("id");
                    PushMessageManager.removePushMessage(BaseApplication.getApplication(), pmi);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showTopbarMessage(final Map<String, String> map) {
        final String data = map.get("data");
        try {
            final JSONObject json = new JSONObject(data);
            final ApiResponse.MessageItem pmi = new ApiResponse.MessageItem();
            // The opt* getters return 0, "", false or 0L for absent keys, so missing fields never
            // throw here.
            pmi.id = json.optInt("id");
            pmi.bgColor = json.optString("bg_color");
            pmi.textColor = json.optString("text_color");
            pmi.clickUrl = json.optString("click_url");
            pmi.closeable = json.optBoolean("is_closeable");
            pmi.closeWhenSwitch = json.optBoolean("close_when_switch");
            pmi.weight = json.optInt("weight");
            final String inpage = json.optString("in_page");
            // "in_page" is read with optString, so it may be a JSON array or a string holding
            // array text; both parse here. Empty gives no pages, and malformed text throws
            // JSONException, which drops the whole message.
            final JSONArray array = TextUtils.isEmpty(inpage) ? new JSONArray() : new JSONArray(inpage);
            final String[] pages = new String[array.length()];
            for (int i = 0, length = array.length(); i < length; i++) {
                // Elements that are not strings are converted to their string form; null becomes
                // an empty string.
                pages[i] = array.optString(i);
            }
            pmi.inPages = pages;
            pmi.createdAt = json.optLong("created_at");
            pmi.closeAfter = json.optInt("close_after");
            final String content = json.optString("content");
            // When "content" is absent or empty, pmi.content is left unset rather than set to an
            // empty array.
            if (!TextUtils.isEmpty(content)) {
                pmi.content = parseMessageContents(content);
            }
            PushMessageManager.addPushMessage(BaseApplication.getApplication(), pmi);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns an array as long as the JSON array. Entries that are not objects leave null slots,
     * and text that does not parse yields an empty array instead of an exception.
     */
    private ApiResponse.StyledText[] parseMessageContents(final String contents) {
        ApiResponse.StyledText[] contentItems;
        try {
            JSONArray root = new JSONArray(contents);

            final int count = root.length();
            contentItems = new ApiResponse.StyledText[count];
            for(int i = 0; i < count; ++i) {
                JSONObject item = root.optJSONObject(i);
                if(item != null) {
                    contentItems[i] = new ApiResponse.StyledText();
                    contentItems[i].text = item.optString("text");
                    contentItems[i].color = item.optString("color");
                    // optString turns a boolean true into "true", so both the JSON boolean and the
                    // string "true" enable ellipsizing; anything else disables it.
                    contentItems[i].ellipsize = "true".equals(item.optString("ellipsis"));
                }
            }
        } catch(JSONException e) {
            e.printStackTrace();

            contentItems = new ApiResponse.StyledText[0];
        }

        return contentItems;
    }

}
