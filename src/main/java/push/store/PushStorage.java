/*
 * Persists push-message state in app Preferences under fixed string keys. The stored values are
 * the messaging token, a comma-separated list of message ids, a maximum id and a JSON array of
 * served messages. Save and load methods pair up by key, so the text written by
 * savePushMessageIdList and saveServePushMessages is exactly what loadPushMessageIds and
 * loadServePushMessages parse back. Clearing and resetting overwrite a key with null or 0 instead
 * of a separate remove call.
 */
package push.store;

import android.content.Context;
import android.text.TextUtils;

import app.notice.ApiResponse;
import app.storage.Preferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PushStorage {
    public static void clearPushMessageIds(Context context) {
        // Writes null to the key; loadPushMessageIds treats null or empty text as no ids.
        Preferences.putString("push_message_all_ids", null);
    }

    public static void clearServePushMessages(Context context) {
        Preferences.putString("serve_push_message", null);
    }

    public static String getFcmToken(Context context) {
        return Preferences.getString("fcm_token", null);
    }

    public static String getPushMessageIds(Context context) {
        return Preferences.getString("push_message_all_ids", null);
    }

    public static int getMaxId(Context context) {
        // Returns 0 when no maximum has been stored; resetMaxId writes the same 0.
        return Preferences.getInt("push_message_max_id", 0);
    }

    public static ArrayList loadPushMessageIds(Context context) {
        String pushMessageIds = getPushMessageIds(context);
        ArrayList arrayList = new ArrayList();
        // Null or empty stored text gives an empty list. Empty pieces are skipped, so the trailing
        // comma written by savePushMessageIdList does no harm: "3,5," gives [3, 5]. A piece that
        // is not an integer makes parseInt throw NumberFormatException out of this method.
        if (!TextUtils.isEmpty(pushMessageIds)) {
            String[] split = pushMessageIds.split(",");
            if (split.length > 0) {
                for (String piece : split) {
                    if (!TextUtils.isEmpty(piece)) {
                        arrayList.add(Integer.valueOf(Integer.parseInt(piece)));
                    }
                }
            }
        }
        return arrayList;
    }

    public static void resetMaxId(Context context) {
        Preferences.putInt("push_message_max_id", 0);
    }

    public static ArrayList<ApiResponse.MessageItem> loadServePushMessages(Context context) {
        String json = Preferences.getString("serve_push_message", null);
        ArrayList<ApiResponse.MessageItem> arrayList = new ArrayList<>();
        // One try wraps the whole loop, so a JSONException stops parsing at the bad entry and the
        // messages already added are still returned.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    ApiResponse.MessageItem messageItem = new ApiResponse.MessageItem();
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    messageItem.id = jsonObject.optInt("id");
                    messageItem.bgColor = jsonObject.optString("bg_color", null);
                    messageItem.textColor = jsonObject.optString("text_color", null);
                    messageItem.clickUrl = jsonObject.optString("click_url", null);
                    messageItem.closeAfter = jsonObject.optInt("close_after");
                    messageItem.closeable = jsonObject.optBoolean("is_closeable");
                    messageItem.closeWhenSwitch = jsonObject.optBoolean("close_when_switch");
                    messageItem.weight = jsonObject.optInt("weight");
                    // in_page was saved as pages each followed by a comma; split drops the
                    // trailing empty piece, so "home,detail," becomes ["home", "detail"].
                    messageItem.inPages = jsonObject.optString("in_page", null).split(",");
                    messageItem.createdAt = jsonObject.optLong("created_at");
                    // content is a JSON array saved as a string value, so it is parsed a second
                    // time here.
                    JSONArray contentArray = new JSONArray(jsonObject.optString("content", null));
                    ApiResponse.StyledText[] styledTextArr = new ApiResponse.StyledText[contentArray.length()];
                    int length2 = contentArray.length();
                    for (int j = 0; j < length2; j++) {
                        JSONObject contentObject = contentArray.optJSONObject(j);
                        ApiResponse.StyledText styledText = new ApiResponse.StyledText();
                        styledText.text = contentObject.optString("text");
                        styledText.ellipsize = contentObject.optBoolean("ellipsis");
                        styledText.color = contentObject.optString("color");
                        styledTextArr[j] = styledText;
                    }
                    messageItem.content = styledTextArr;
                    messageItem.dailyTimes = jsonObject.optInt("daily_times");
                    // Only once-per-day messages read the stored day back into shownTimes; other
                    // messages leave it unset here.
                    if (messageItem.isOncePerDay()) {
                        messageItem.shownTimes = jsonObject.optInt("day");
                        // Skip messages already shown on the current day of the year
                        if (Calendar.getInstance().get(Calendar.DAY_OF_YEAR) == messageItem.shownTimes) {
                            continue;
                        }
                    }
                    arrayList.add(messageItem);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return arrayList;
    }

    public static void setFcmToken(Context context, String token) {
        Preferences.putString("fcm_token", token);
    }

    public static void savePushMessageIds(Context context, String ids) {
        Preferences.putString("push_message_all_ids", ids);
    }

    public static void savePushMessageIdList(Context context, ArrayList<Integer> arrayList) {
        // Negative ids are dropped and each kept id is followed by a comma, e.g. [3, -1, 5] is
        // saved as "3,5,"; an empty list saves the empty string.
        StringBuilder sb = new StringBuilder();
        Iterator<Integer> it = arrayList.iterator();
        while (it.hasNext()) {
            Integer next = it.next();
            if (next.intValue() >= 0) {
                sb.append(next).append(",");
            }
        }
        savePushMessageIds(context, sb.toString());
    }

    public static void setMaxId(Context context, int maxId) {
        Preferences.putInt("push_message_max_id", maxId);
    }

    public static void saveServePushMessages(Context context, ArrayList<ApiResponse.MessageItem> arrayList) {
        try {
            JSONArray jsonArray = new JSONArray();
            Iterator<ApiResponse.MessageItem> it = arrayList.iterator();
            while (it.hasNext()) {
                ApiResponse.MessageItem next = it.next();
                // Null items are skipped rather than written as JSON null.
                if (next != null) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", next.id);
                    jsonObject.put("bg_color", next.bgColor);
                    jsonObject.put("text_color", next.textColor);
                    jsonObject.put("click_url", next.clickUrl);
                    jsonObject.put("close_after", next.closeAfter);
                    jsonObject.put("is_closeable", next.closeable);
                    jsonObject.put("close_when_switch", next.closeWhenSwitch);
                    jsonObject.put("weight", next.weight);
                    StringBuilder sb = new StringBuilder();
                    // Each page gets a trailing comma. trim removes only whitespace, so that comma
                    // stays, and the loader's split tolerates it.
                    for (String page : next.inPages) {
                        sb.append(page).append(",");
                    }
                    jsonObject.put("in_page", sb.toString().trim());
                    jsonObject.put("weight", next.weight);
                    jsonObject.put("created_at", next.createdAt);
                    JSONArray contentArray = new JSONArray();
                    for (ApiResponse.StyledText styledText : next.content) {
                        JSONObject contentObject = new JSONObject();
                        contentObject.put("text", styledText.text);
                        contentObject.put("ellipsis", styledText.ellipsize);
                        contentObject.put("color", styledText.color);
                        contentArray.put(contentObject);
                    }
                    // The content array is stored as a string, not a nested array, matching the
                    // second parse in loadServePushMessages.
                    jsonObject.put("content", contentArray.toString());
                    jsonObject.put("daily_times", next.dailyTimes);
                    // shownTimes goes under "day", the key the loader compares with today's day of
                    // the year.
                    jsonObject.put("day", next.shownTimes);
                    jsonArray.put(jsonObject);
                }
            }
            // Reached only if every put succeeded; a JSONException skips this write and leaves the
            // messages stored earlier in place.
            Preferences.putString("serve_push_message", jsonArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
