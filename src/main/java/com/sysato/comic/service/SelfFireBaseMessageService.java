package com.sysato.comic.service;

import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sysato.comic.apps.ComicApps;
import com.sysato.comic.logics.push.PushMessageManager;
import com.sysato.comic.models.pushmessage.PushMessagesDataResult;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelfFireBaseMessageService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> map = remoteMessage.getData();
            final String type = map.get("type");
            if ("new_topbar_message".equals(type)) {
                showTopbarMessage(map);
            } else if ("close_topbar_message".equals(type)) {
                String data = map.get("data");
                try {
                    JSONObject json = new JSONObject(data);
                    PushMessagesDataResult.PushMessageItem pmi = new PushMessagesDataResult.PushMessageItem();
                    pmi.id = json.optInt("id");
                    PushMessageManager.removePushMessage(ComicApps.getContext(), pmi);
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
            final PushMessagesDataResult.PushMessageItem pmi = new PushMessagesDataResult.PushMessageItem();
            pmi.id = json.optInt("id");
            pmi.bgColor = json.optString("bg_color");
            pmi.textColor = json.optString("text_color");
            pmi.clickUrl = json.optString("click_url");
            pmi.closeable = json.optBoolean("is_closeable");
            pmi.closeWhenSwitch = json.optBoolean("close_when_switch");
            pmi.weight = json.optInt("weight");
            final String inpage = json.optString("in_page");
            final JSONArray array = new JSONArray(inpage);
            final String[] pages = new String[array.length()];
            for (int i = 0, length = array.length(); i < length; i++) {
                pages[i] = array.optString(i);
            }
            pmi.inPage = pages;
            pmi.createdAt = json.optLong("created_at");
            pmi.closeAfter = json.optInt("close_after");
            final String content = json.optString("content");
            if (!TextUtils.isEmpty(content)) {
                pmi.contents = parseMessageContents(content);
            }
            PushMessageManager.addPushMessage(ComicApps.getContext(), pmi);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private PushMessagesDataResult.PushMessageItemContent[] parseMessageContents(final String contents) {
        PushMessagesDataResult.PushMessageItemContent[] contentItems;
        try {
            JSONArray root = new JSONArray(contents);

            final int count = root.length();
            contentItems = new PushMessagesDataResult.PushMessageItemContent[count];
            for(int i = 0; i < count; ++i) {
                JSONObject item = root.optJSONObject(i);
                if(item != null) {
                    contentItems[i] = new PushMessagesDataResult.PushMessageItemContent();
                    contentItems[i].text = item.optString("text");
                    contentItems[i].color = item.optString("color");
                    contentItems[i].ellipsis = "true".equals(item.optString("ellipsis"));
                }
            }
        } catch(JSONException e) {
            e.printStackTrace();

            contentItems = new PushMessagesDataResult.PushMessageItemContent[0];
        }

        return contentItems;
    }

}
