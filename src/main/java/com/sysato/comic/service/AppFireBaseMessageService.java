/*
 * Receives Firebase Cloud Messaging data messages and dispatches on the data map's type key. A
 * new_topbar_message payload is parsed from JSON into an ApiResponse.MessageItem, including an
 * optional array of styled text pieces, and handed to PushMessageManager; close_topbar_message
 * removes a stored item by its id; common shows a system notification through AlertHelper. JSON
 * errors are caught and the message is dropped without any report. New registration tokens go
 * straight to PushTokenRegistrar.
 */
package com.sysato.comic.service;

import app.auth.BaseApplication;
import app.notice.ApiResponse;
import app.push.PushMessageManager;
import app.push.PushTokenRegistrar;
import push.store.AlertHelper;

import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppFireBaseMessageService extends FirebaseMessagingService {
    /**
     * Builds one StyledText per array slot; a slot that is not a JSON object stays null in the
     * result. Text that is not a JSON array yields an empty array instead of an exception.
     */
    private ApiResponse.StyledText[] parseContents(String contentJson) {
        try {
            JSONArray array = new JSONArray(contentJson);
            int length = array.length();
            ApiResponse.StyledText[] styledTextArr = new ApiResponse.StyledText[length];
            for (int i = 0; i < length; i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    ApiResponse.StyledText styledText = new ApiResponse.StyledText();
                    styledTextArr[i] = styledText;
                    styledText.text = item.optString("text");
                    styledTextArr[i].color = item.optString("color");
                    // optString turns a JSON boolean into text, so both "ellipsis":true and
                    // "ellipsis":"true" give true, while "yes" or a missing key give false.
                    styledTextArr[i].ellipsize = "true".equals(item.optString("ellipsis"));
                }
            }
            return styledTextArr;
        } catch (JSONException ignored) {
            return new ApiResponse.StyledText[0];
        }
    }

    private void handleTopbarMessage(Map<String, String> map) {
        String payload = map.get("data");
        try {
            JSONObject json = new JSONObject(payload);
            ApiResponse.MessageItem messageItem = new ApiResponse.MessageItem();
            // The opt getters return 0, "" or false for missing keys, so absent fields fall back
            // to defaults instead of throwing.
            messageItem.id = json.optInt("id");
            messageItem.bgColor = json.optString("bg_color");
            messageItem.textColor = json.optString("text_color");
            messageItem.clickUrl = json.optString("click_url");
            messageItem.closeable = json.optBoolean("is_closeable");
            messageItem.closeWhenSwitch = json.optBoolean("close_when_switch");
            messageItem.weight = json.optInt("weight");
            // optString gives "" when in_page is missing, which is read as no pages.
            String inPageJson = json.optString("in_page");
            // A non-empty in_page that is not JSON array text throws JSONException, which drops
            // the whole message.
            JSONArray inPageArray = TextUtils.isEmpty(inPageJson) ? new JSONArray() : new JSONArray(inPageJson);
            String[] inPages = new String[inPageArray.length()];
            int length = inPageArray.length();
            for (int i = 0; i < length; i++) {
                // Non-string elements are stored in their string form, for example 3 becomes "3".
                inPages[i] = inPageArray.optString(i);
            }
            messageItem.inPages = inPages;
            messageItem.createdAt = json.optLong("created_at");
            messageItem.closeAfter = json.optInt("close_after");
            String content = json.optString("content");
            // content stays unset when the key is missing or empty; otherwise each array element
            // becomes a StyledText.
            if (!TextUtils.isEmpty(content)) {
                messageItem.content = parseContents(content);
            }
            // Reached only when every parse step above succeeded.
            PushMessageManager.addPushMessage(BaseApplication.getApplication(), messageItem);
        } catch (JSONException ignored) {
        }
    }

    @Override // com.google.firebase.messaging.FirebaseMessagingService
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Only the data map is read; a message with an empty data map does nothing here.
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> data = remoteMessage.getData();
            String type = data.get("type");
            // Calling equals on the constant tolerates a missing type key, which then matches no
            // branch.
            if ("new_topbar_message".equals(type)) {
                handleTopbarMessage(data);
            } else if ("close_topbar_message".equals(type)) {
                String payload = data.get("data");
                try {
                    JSONObject json = new JSONObject(payload);
                    ApiResponse.MessageItem messageItem = new ApiResponse.MessageItem();
                    // Only id is parsed; every other MessageItem field stays at its default.
                    messageItem.id = json.optInt("id");
                    PushMessageManager.removePushMessage(BaseApplication.getApplication(), messageItem);
                } catch (JSONException ignored) {
                }
            } else if ("common".equals(type)) {
                String title = data.get("title");
                String description = data.get("description");
                String messageId = data.get("message_id");
                String clickUrl = data.get("click_url");
                String imageUrl = data.get("image_url");
                // message_id, title and click_url must be non-empty; description and image_url may
                // be null or empty and are passed through unchanged.
                if (!TextUtils.isEmpty(messageId) && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(clickUrl)) {
                    // The fixed value "general" is passed for every common message.
                    AlertHelper.showNotification(this, messageId, "general", title, description, imageUrl, clickUrl);
                }
            }
        }
    }

    @Override // com.google.firebase.messaging.FirebaseMessagingService
    public void onNewToken(String token) {
        // Each refreshed token is forwarded to the registrar; nothing is kept in this service.
        PushTokenRegistrar.INSTANCE.registerToken(token);
    }
}
