/*
 * Turns each analytics call into one JSON string and hands it to WatchTrackApi for upload. Every
 * override builds a HashMap of fields and passes it to reportEvent together with a fixed page name
 * and an event type. reportEvent converts the map with toJsonObject, adds the type, then wraps the
 * result with the page, an optional language tag and a device object. Any JSON failure along this
 * path drops the event without sending or logging anything.
 */
package app.analytics;

import android.content.Context;
import android.text.TextUtils;

import app.comic.util2.Logger;
import app.font.LanguageUtils;
import app.track2.WatchTrackApi;

import com.bravovio.ad.DeviceParams;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state. Every override builds a fresh HashMap per call and hands it off, so one event's
 * fields never leak into another's.
 */
public class EventReporterImpl implements EventReporter {

    // Converts the map to JSON, turning nested maps into nested objects.
    private static JSONObject toJsonObject(HashMap map) throws JSONException {
        // Built fresh on every call, so the caller owns the returned object and may add keys to
        // it, as reportEvent does with "type".
        JSONObject jsonObject = new JSONObject();

        // A null map yields an empty object rather than an exception.
        if (map != null) {
            Set<String> keys = map.keySet();
            // Every key must be a String. The raw key set is read as Set<String>, so a key of any
            // other type fails with ClassCastException here, which reportEvent does not catch.
            for (String key : keys) {
                Object obj = map.get(key);
                // Only HashMap values recurse into nested objects, as deep as the maps nest. Every
                // other value goes to org.json as it is.
                if (obj instanceof HashMap) {
                    jsonObject.put(key, toJsonObject((HashMap) obj));
                } else {
                    // org.json's put removes the key when the value is null, so a null field such
                    // as a null content type is absent from the upload instead of appearing as
                    // null. A NaN or infinite number makes put throw JSONException.
                    jsonObject.put(key, obj);
                }
            }
        }

        return jsonObject;
    }

    // Builds the event payload (page, language, extra data, device) and uploads it.
    private static void reportEvent(final Context context, final String page, final String type, HashMap dataMap) {
        String result = null;
        // A null map lets field-less events such as trackHomeMission still send an extra_data
        // object, holding only the type.
        if (dataMap == null) {
            dataMap = new HashMap();
        }
        try {
            JSONObject jsonObject_dt = toJsonObject(dataMap);
            // type is written after the fields, so it replaces any field that happens to be named
            // "type".
            jsonObject_dt.put("type", type);
            // For trackRewardShow(context, 42) the result reads
            // {"page":"reward","mg_language":…,"extra_data":{"cartoon_id":42,"type":"show"},"device":{…}},
            // ignoring key order.
            JSONObject object = new JSONObject();
            object.put("page", page);
            // Only saved values 1, 2 and 3 add an mg_language tag. Any other value sends the event
            // without that key.
            switch (LanguageUtils.helper.getSavedLanguage(context, 2)) {
                case 1:
                    object.put("mg_language", "zh_cn");
                    break;
                case 2:
                    object.put("mg_language", "zh_tw");
                    break;
                case 3:
                    object.put("mg_language", "en_us");
                    break;
                default:
                    break;
            }
            object.put("extra_data", jsonObject_dt);
            // The device object is added last, so it is rebuilt from the context for every single
            // event.
            object.put("device", DeviceParams.buildDeviceObject(context));
            result = object.toString();
        } catch (JSONException e) {
            return;
        }

        // JSONObject.toString returns null when it cannot encode the object, so this check keeps a
        // null payload from being sent.
        if (!TextUtils.isEmpty(result)) {
            WatchTrackApi.sendTrackData(result);
            // The log line comes after the send and prints the full payload, including the device
            // object.
            Logger.debug("event_upload", "default upload: " + result);
        }
    }


    /**
     * userId is stored under "1kxunID", and the caller's type becomes extra_data.type. Register
     * and logout below build the same shape under their own page names.
     */
    @Override
    public void trackLogin(final Context context, final String type, int userId) {
        HashMap map = new HashMap();
        map.put("1kxunID", userId);
        reportEvent(context, "login", type, map);
    }

    @Override
    public void trackRegister(final Context context, final String type, int userId) {
        HashMap map = new HashMap();
        map.put("1kxunID", userId);
        reportEvent(context, "register", type, map);
    }

    @Override
    public void trackLogout(final Context context, final String type, int userId) {
        HashMap map = new HashMap();
        map.put("1kxunID", userId);
        reportEvent(context, "logout", type, map);
    }

    /**
     * The three "special" events share one page and differ in type. The cartoon event carries all
     * three ids together.
     */
    @Override
    public void trackSpecialChannel(final Context context, final int channelId) {
        HashMap map = new HashMap();
        map.put("channel_id", channelId);
        reportEvent(context, "special", "channel", map);
    }

    @Override
    public void trackSpecialTag(final Context context, final int tagId) {
        HashMap map = new HashMap();
        map.put("tag_id", tagId);
        reportEvent(context, "special", "tag", map);
    }

    @Override
    public void trackSpecialCartoon(final Context context, final int channelId, final int tagId, final int cartoonId) {
        HashMap map = new HashMap();
        map.put("channel_id", channelId);
        map.put("tag_id", tagId);
        map.put("cartoon_id", cartoonId);
        reportEvent(context, "special", "cartoon", map);
    }

    /**
     * Passes null, so the upload is just page "book_shelf" with extra_data {"type":"point"}.
     */
    @Override
    public void trackBookShelfPoint(final Context context) {
        reportEvent(context, "book_shelf", "point", null);
    }

    /**
     * The featuresName argument becomes feature_name. Every book_shelf event below reuses that
     * key, adding content_type and, where given, cartoon_id.
     */
    @Override
    public void trackBookShelfLoginTips(final Context context, final String featuresName, final String contentType) {
        HashMap map = new HashMap();
        map.put("feature_name", featuresName);
        map.put("content_type", contentType);
        reportEvent(context, "book_shelf", "login_tips", map);
    }

    @Override
    public void trackBookShelfFeature(final Context context, final String featuresName) {
        HashMap map = new HashMap();
        map.put("feature_name", featuresName);
        reportEvent(context, "book_shelf", "feature", map);
    }

    @Override
    public void trackBookShelfContentType(final Context context, final String featuresName, final String contentType) {
        HashMap map = new HashMap();
        map.put("feature_name", featuresName);
        map.put("content_type", contentType);
        reportEvent(context, "book_shelf", "content_type", map);
    }

    @Override
    public void trackBookShelfKeepWatching(final Context context, final String featuresName, final String contentType, final int cartoonId) {
        HashMap map = new HashMap();
        map.put("feature_name", featuresName);
        map.put("content_type", contentType);
        map.put("cartoon_id", cartoonId);
        reportEvent(context, "book_shelf", "keep_watching", map);
    }

    @Override
    public void trackBookShelfContentClick(final Context context, final String featuresName, final String contentType, final int cartoonId) {
        HashMap map = new HashMap();
        map.put("feature_name", featuresName);
        map.put("content_type", contentType);
        map.put("cartoon_id", cartoonId);
        reportEvent(context, "book_shelf", "content_click", map);
    }

    @Override
    public void trackBookShelfGoAndSee(final Context context, final String featuresName, final String contentType) {
        HashMap map = new HashMap();
        map.put("feature_name", featuresName);
        map.put("content_type", contentType);
        reportEvent(context, "book_shelf", "go_and_see", map);
    }

    /**
     * Sends both the source pair (feature_name, content_type) and the result pair
     * (result_content_type, result_cartoon_id) in one event.
     */
    @Override
    public void trackBookShelfRecommend(final Context context, final String featuresName, final String contentType, final String resultContentType, final int resultCartoonId) {
        HashMap map = new HashMap();
        map.put("feature_name", featuresName);
        map.put("content_type", contentType);
        map.put("result_content_type", resultContentType);
        map.put("result_cartoon_id", resultCartoonId);
        reportEvent(context, "book_shelf", "recommend", map);
    }

    @Override
    public void trackHomeGenderClick(final Context context, final String gender) {
        HashMap map = new HashMap();
        map.put("gender", gender);
        reportEvent(context, "home", "gender_click", map);
    }

    /**
     * Each read-page event that takes cartoon, episode and content type sends exactly these three
     * fields, and the events differ only in the type string.
     */
    @Override
    public void trackReadBottomLike(final Context context, final int cartoonId, final int episodeId, final String contentType) {
        HashMap map = new HashMap();
        map.put("cartoon_id", cartoonId);
        map.put("episode_id", episodeId);
        map.put("content_type", contentType);
        reportEvent(context, "read", "bottom_like", map);
    }

    @Override
    public void trackReadPreviousEpisode(final Context context, final int cartoonId, final int episodeId, final String contentType) {
        HashMap map = new HashMap();
        map.put("cartoon_id", cartoonId);
        map.put("episode_id", episodeId);
        map.put("content_type", contentType);
        reportEvent(context, "read", "previous_episode", map);
    }

    /**
     * Unlike the neighbouring read events, this one sends no episode_id. auto_pay carries the int
     * as given.
     */
    @Override
    public void trackReadAutoPay(final Context context, final int auto_pay, final int cartoonId, final String contentType) {
        HashMap map = new HashMap();
        map.put("cartoon_id", cartoonId);
        map.put("auto_pay", auto_pay);
        map.put("content_type", contentType);
        reportEvent(context, "read", "auto_pay", map);
    }

    @Override
    public void trackReadClose(final Context context, final int cartoonId, final int episodeId, final String contentType) {
        HashMap map = new HashMap();
        map.put("cartoon_id", cartoonId);
        map.put("episode_id", episodeId);
        map.put("content_type", contentType);
        reportEvent(context, "read", "close", map);
    }

    @Override
    public void trackReadShare(final Context context, final int cartoonId, final int episodeId, final String contentType) {
        HashMap map = new HashMap();
        map.put("cartoon_id", cartoonId);
        map.put("episode_id", episodeId);
        map.put("content_type", contentType);
        reportEvent(context, "read", "share", map);
    }

    /**
     * color and font size both go under page "read", each with only its own value and
     * content_type.
     */
    @Override
    public void trackReadColor(final Context context, final String color, final String contentType) {
        HashMap map = new HashMap();
        map.put("color", color);
        map.put("content_type", contentType);
        reportEvent(context, "read", "color", map);
    }

    @Override
    public void trackReadFontSize(final Context context, final int fontSize, final String contentType) {
        HashMap map = new HashMap();
        map.put("font_size", fontSize);
        map.put("content_type", contentType);
        reportEvent(context, "read", "font_size", map);
    }

    @Override
    public void trackReadBuyAll(final Context context, final int cartoonId, final int episodeId, final String contentType) {
        HashMap map = new HashMap();
        map.put("cartoon_id", cartoonId);
        map.put("episode_id", episodeId);
        map.put("content_type", contentType);
        reportEvent(context, "read", "buy_all", map);
    }

    /**
     * episode_index is added only for positive values. episodeId 3 sends "episode_index":3, while
     * 0 leaves the key out entirely.
     */
    @Override
    public void trackDetail(final Context context, final String type, final String contentType, final int cartoonId, final int episodeId) {
        HashMap map = new HashMap();
        map.put("cartoon_id", cartoonId);
        map.put("content_type", contentType);
        if (episodeId > 0) {
            map.put("episode_index", episodeId);
        }
        reportEvent(context, "detail", type, map);
    }

    /**
     * content_type is an int in the daily-update events, where most other events send a string.
     * The type string spells out "daily_update_select_which_day".
     */
    @Override
    public void trackDailyUpdateSelectDay(final Context context, final int category_id, final int content_type, final int which_day) {
        HashMap map = new HashMap();
        map.put("category_id", category_id);
        map.put("content_type", content_type);
        map.put("which_day", which_day);
        reportEvent(context, "home", "daily_update_select_which_day", map);
    }

    /**
     * Picture and complete-set events send the same five fields and differ only in type.
     */
    @Override
    public void trackDailyUpdatePicture(final Context context, final int category_id, final int which_day, final int layout_style, final int content_type, final int cartoonId) {
        HashMap map = new HashMap();
        map.put("category_id", category_id);
        map.put("which_day", which_day);
        map.put("layout_style", layout_style);
        map.put("content_type", content_type);
        map.put("cartoon_id", cartoonId);
        reportEvent(context, "home", "daily_update_picture", map);
    }

    @Override
    public void trackDailyUpdateCompleteSet(final Context context, final int category_id, final int which_day, final int layout_style, final int content_type, final int cartoonId) {
        HashMap map = new HashMap();
        map.put("category_id", category_id);
        map.put("which_day", which_day);
        map.put("layout_style", layout_style);
        map.put("content_type", content_type);
        map.put("cartoon_id", cartoonId);
        reportEvent(context, "home", "daily_update_complete_set", map);
    }

    /**
     * The type is "navbutton_click", written as one word, which is what the server sees.
     */
    @Override
    public void trackNavButtonClick(final Context context, final int navId, final int categoryId, String navName) {
        HashMap map = new HashMap();
        map.put("category_id", categoryId);
        map.put("nav_id", navId);
        map.put("nav_name", navName);
        reportEvent(context, "home", "navbutton_click", map);
    }

    /**
     * Page and type are both "ranking".
     */
    @Override
    public void trackRanking(final Context context, final int rankingId, final int cartoonId) {
        HashMap map = new HashMap();
        map.put("ranking_id", rankingId);
        map.put("cartoon_id", cartoonId);
        reportEvent(context, "ranking", "ranking", map);
    }

    @Override
    public void trackRankingChannel(final Context context, final int rankingId) {
        HashMap map = new HashMap();
        map.put("ranking_id", rankingId);
        reportEvent(context, "ranking", "channel", map);
    }

    /**
     * Sent under page "home" with type "cartoon_click", carrying both ids, the content type and
     * the cartoon id.
     */
    @Override
    public void trackHomeCartoonClick(final Context context, final int category_id, final int section_id, final String contentType, final int cartoonId) {
        HashMap map = new HashMap();
        map.put("category_id", category_id);
        map.put("section_id", section_id);
        map.put("content_type", contentType);
        map.put("cartoon_id", cartoonId);
        reportEvent(context, "home", "cartoon_click", map);
    }

    @Override
    public void trackSectionContentChange(final Context context, final int category_id, final int section_id) {
        HashMap map = new HashMap();
        map.put("category_id", category_id);
        map.put("section_id", section_id);
        reportEvent(context, "home", "section_content_change", map);
    }

    @Override
    public void trackSpecialGender(final Context context, final String gender) {
        HashMap map = new HashMap();
        map.put("gender", gender);
        reportEvent(context, "special", "gender", map);
    }

    /**
     * Keys follow the interface's argument order (trackId, duration, playedSecs, startAt,
     * playType), not these parameter names. The first int goes to track_id, the second to
     * duration, the third to played_secs, and the long to start_at.
     */
    @Override
    public void trackSoundFictionPlayTrack(final Context context, final int book_id, final int chapter_id, final int duration, final long play_duration, final int play_type) {
        HashMap map = new HashMap();
        map.put("track_id", book_id);
        map.put("duration", chapter_id);
        map.put("played_secs", duration);
        map.put("start_at", play_duration);
        map.put("play_type", play_type);
        reportEvent(context, "sound_fiction", "sound_fiction_play_track", map);
    }

    /**
     * The reward page's only event here, keyed by cartoon_id alone.
     */
    @Override
    public void trackRewardShow(final Context context, final int cartoonId) {
        HashMap map = new HashMap();
        map.put("cartoon_id", cartoonId);
        reportEvent(context, "reward", "show", map);
    }

    /**
     * Passes null, so only type "mission" reaches extra_data.
     */
    @Override
    public void trackHomeMission(final Context context) {
        reportEvent(context, "home", "mission", null);
    }

    /**
     * amount is the only field beyond the usual three, stored as an int.
     */
    @Override
    public void trackReadBatchBuy(final Context context, final int cartoonId, final int episodeId, final int amount, final String contentType) {
        HashMap map = new HashMap();
        map.put("cartoon_id", cartoonId);
        map.put("episode_id", episodeId);
        map.put("amount", amount);
        map.put("content_type", contentType);
        reportEvent(context, "read", "batch_buy", map);
    }

    @Override
    public void trackReadUnlockByRice(final Context context, final int cartoonId, final int episodeId, final String contentType) {
        HashMap map = new HashMap();
        map.put("cartoon_id", cartoonId);
        map.put("episode_id", episodeId);
        map.put("content_type", contentType);
        reportEvent(context, "read", "unlock_by_rice", map);
    }

    @Override
    public void trackReadBuyVip(final Context context, final int cartoonId, final int episodeId, final String contentType) {
        HashMap map = new HashMap();
        map.put("cartoon_id", cartoonId);
        map.put("episode_id", episodeId);
        map.put("content_type", contentType);
        reportEvent(context, "read", "buy_vip", map);
    }

    @Override
    public void trackReadTopShare(final Context context, final int cartoonId, final int episodeId, final String contentType) {
        HashMap map = new HashMap();
        map.put("cartoon_id", cartoonId);
        map.put("episode_id", episodeId);
        map.put("content_type", contentType);
        reportEvent(context, "read", "top_share", map);
    }

    @Override
    public void trackReadBuyByRice(final Context context, final int cartoonId, final int episodeId, final String contentType) {
        HashMap map = new HashMap();
        map.put("cartoon_id", cartoonId);
        map.put("episode_id", episodeId);
        map.put("content_type", contentType);
        reportEvent(context, "read", "buy_by_rice", map);
    }

    @Override
    public void trackReadUnlockByAd(final Context context, final int cartoonId, final int episodeId, final String contentType) {
        HashMap map = new HashMap();
        map.put("cartoon_id", cartoonId);
        map.put("episode_id", episodeId);
        map.put("content_type", contentType);
        reportEvent(context, "read", "unlock_by_ad", map);
    }

    @Override
    public void trackReadRecharge(final Context context, final int cartoonId, final int episodeId, final String contentType) {
        HashMap map = new HashMap();
        map.put("cartoon_id", cartoonId);
        map.put("episode_id", episodeId);
        map.put("content_type", contentType);
        reportEvent(context, "read", "recharge", map);
    }

    @Override
    public void trackReadBottomReward(final Context context, final int cartoonId, final int episodeId, final String contentType) {
        HashMap map = new HashMap();
        map.put("cartoon_id", cartoonId);
        map.put("episode_id", episodeId);
        map.put("content_type", contentType);
        reportEvent(context, "read", "bottom_reward", map);
    }

    /**
     * Detail recommend and guess-like events send the same four fields and differ only in type.
     */
    @Override
    public void trackDetailRecommendCartoon(final Context context, final String contentType, final int cartoonId, final String resultContentType, final int resultCartoonId) {
        HashMap map = new HashMap();
        map.put("cartoon_id", cartoonId);
        map.put("content_type", contentType);
        map.put("result_cartoon_id", resultCartoonId);
        map.put("result_content_type", resultContentType);
        reportEvent(context, "detail", "recommend_cartoon", map);
    }

    @Override
    public void trackDetailGuessLike(final Context context, final String contentType, final int cartoonId, final String resultContentType, final int resultCartoonId) {
        HashMap map = new HashMap();
        map.put("cartoon_id", cartoonId);
        map.put("content_type", contentType);
        map.put("result_cartoon_id", resultCartoonId);
        map.put("result_content_type", resultContentType);
        reportEvent(context, "detail", "guess_like", map);
    }

    @Override
    public void trackReadCommend(final Context context, final int cartoonId, final int episodeId, final String contentType) {
        HashMap map = new HashMap();
        map.put("cartoon_id", cartoonId);
        map.put("episode_id", episodeId);
        map.put("content_type", contentType);
        reportEvent(context, "read", "commend", map);
    }

    @Override
    public void trackReadPoints(Context context, int cartoonId, int episodeId, String contentType) {
        HashMap map = new HashMap();
        map.put("cartoon_id", cartoonId);
        map.put("episode_id", episodeId);
        map.put("content_type", contentType);
        reportEvent(context, "read", "points", map);
    }

    /**
     * Same four fields as the detail guess-like event plus episode_id, but sent under page "read".
     */
    @Override
    public void trackReadGuessLike(final Context context, final String contentType, final int cartoonId, final int episodeId, final String resultContentType, final int resultCartoonId) {
        HashMap map = new HashMap();
        map.put("cartoon_id", cartoonId);
        map.put("content_type", contentType);
        map.put("episode_id", episodeId);
        map.put("result_cartoon_id", resultCartoonId);
        map.put("result_content_type", resultContentType);
        reportEvent(context, "read", "guess_like", map);
    }

    /**
     * Both recharge events use page "recharge": "from" carries a string field and "status" an int.
     */
    @Override
    public void trackRechargeFrom(final Context context, final String from) {
        HashMap map = new HashMap();
        map.put("from", from);
        reportEvent(context, "recharge", "from", map);
    }

    @Override
    public void trackReadNextEpisode(final Context context, final int cartoonId, final int episodeId, final String contentType) {
        HashMap map = new HashMap();
        map.put("cartoon_id", cartoonId);
        map.put("episode_id", episodeId);
        map.put("content_type", contentType);
        reportEvent(context, "read", "next_episode", map);
    }

    @Override
    public void trackRechargeStatus(final Context context, final int status) {
        HashMap map = new HashMap();
        map.put("status", status);
        reportEvent(context, "recharge", "status", map);
    }

    /**
     * The only event under page "gender_guide".
     */
    @Override
    public void trackGenderGuideSelect(final Context context, final String gender) {
        HashMap map = new HashMap();
        map.put("gender", gender);
        reportEvent(context, "gender_guide", "gender_select", map);
    }

    /**
     * The caller's type is the whole event, and no fields are sent.
     */
    @Override
    public void trackMyCenter(final Context context, final String type) {
        reportEvent(context, "mycenter", type, null);
    }

    /**
     * The parameter named page here is used as the event type. The actual page is fixed to
     * "generic_ad".
     */
    @Override
    public void trackGenericAd(final Context context, final String page, final String vendor, final String event) {
        HashMap map = new HashMap();
        map.put("vendor", vendor);
        map.put("event", event);
        reportEvent(context, "generic_ad", page, map);
    }

    @Override
    public void trackReadLike(final Context context, final int cartoonId, final int episodeId, final String contentType) {
        HashMap map = new HashMap();
        map.put("cartoon_id", cartoonId);
        map.put("episode_id", episodeId);
        map.put("content_type", contentType);
        reportEvent(context, "read", "like", map);
    }

    /**
     * An empty or null vendor is skipped, so trackAd(context, "show", "") uploads extra_data
     * {"type":"show"} under page "ad".
     */
    @Override
    public void trackAd(final Context context, final String type, final String adVendor) {
        HashMap map = new HashMap();
        if (!TextUtils.isEmpty(adVendor)) {
            map.put("ad_vendor", adVendor);
        }

        reportEvent(context, "ad", type, map);
    }

    @Override
    public void trackHomeCategory(final Context context, final int category_id) {
        HashMap map = new HashMap();
        map.put("category_id", category_id);
        reportEvent(context, "home", "category", map);
    }

    /**
     * The long duration keeps its full range as a JSON number under play_duration.
     */
    @Override
    public void trackSoundFictionPlayDuration(final Context context, final int cartoonId, final long duration) {
        HashMap map = new HashMap();
        map.put("cartoon_id", cartoonId);
        map.put("play_duration", duration);
        reportEvent(context, "sound_fiction", "play_duration", map);
    }

    /**
     * The second parameter fills episode_id, matching the interface's episodeId position.
     */
    @Override
    public void trackSoundFictionPlayError(final Context context, final int cartoonId, final int duration, final String errorMessage) {
        HashMap map = new HashMap();
        map.put("cartoon_id", cartoonId);
        map.put("episode_id", duration);
        map.put("error_message", errorMessage);
        reportEvent(context, "sound_fiction", "play_error", map);
    }

    /**
     * Sends all dimensions as given, with index and url, under page "read".
     */
    @Override
    public void trackPictureSizeError(final Context context, final int cartoonId, final int episodeId, final int width, final int height, final int index, final String url) {
        HashMap map = new HashMap();
        map.put("cartoon_id", cartoonId);
        map.put("episode_id", episodeId);
        map.put("width", width);
        map.put("height", height);
        map.put("url", url);
        map.put("index", index);
        reportEvent(context, "read", "picture_size_error", map);
    }

    @Override
    public void trackComicPictureLoad(final Context context, final String url, final Throwable throwable) {
        HashMap map = new HashMap();
        map.put("url", url);
        // With a null throwable, only url is sent.
        if (throwable != null) {
            // A null message makes put drop error_message later, in toJsonObject, rather than
            // store null.
            map.put("error_message", throwable.getMessage());
            StackTraceElement[] elements = throwable.getStackTrace();
            if (elements != null) {
                StringBuilder builder = new StringBuilder();
                for (int index = 0; index < elements.length; index++) {
                    // Each frame is written as index:frame; so a two-frame trace reads
                    // "0:<frame0>;1:<frame1>;", and an empty trace yields "".
                    builder.append(index).append(":").append(elements[index].toString()).append(";");
                }

                map.put("stack_message", builder.toString());
            }
        }

        reportEvent(context, "read", "comic_picture_load", map);
    }

    /**
     * paging is stored as the int given, next to content_type.
     */
    @Override
    public void trackReadPaging(final Context context, final int pageing, final String contentType) {
        HashMap map = new HashMap();
        map.put("paging", pageing);
        map.put("content_type", contentType);
        reportEvent(context, "read", "paging", map);
    }

    @Override
    public void trackFacebookShare(final Context context, final String method, final String group,
                   final String contentType, final int cartoonId, final int episodeId,
                   final String event, final String errorMessage) {
        HashMap map = new HashMap();
        // These page and location fields live inside extra_data, apart from the outer page
        // "facebook_share".
        map.put("page", method);
        map.put("location", group);
        map.put("content_type", contentType);
        map.put("cartoon_id", cartoonId);
        map.put("episode_id", episodeId);
        map.put("event", event);
        // error_message is included only when it is not null and not empty.
        if (!TextUtils.isEmpty(errorMessage)) {
            map.put("error_message", errorMessage);
        }

        reportEvent(context, "facebook_share", "facebook_share_track", map);
    }

    /**
     * Parameters follow the interface order. sku becomes "id", the second argument (named orderId
     * here) becomes the event type, sdkId goes under "1kxunID", and orderNo becomes order_id.
     */
    @Override
    public void trackPurchase(final Context context, final String sku, final String orderId, final double price,
                  final String currency, final int sdkId, final String orderNo,
                  final Long orderDate, final boolean status) {
        HashMap map = new HashMap();
        map.put("id", sku);
        // A NaN or infinite price makes org.json throw, and reportEvent then drops the whole
        // purchase event without sending it.
        map.put("revenue", price);
        map.put("currency", currency);
        map.put("1kxunID", sdkId);
        map.put("order_id", orderNo);
        // orderDate is a boxed Long. If it is null, put drops purchase_time instead of sending
        // null.
        map.put("purchase_time", orderDate);
        map.put("auto_purchase", status);

        reportEvent(context, "purchase", orderId, map);
    }
}
