/*
 * Reports user-interface, reading, playback, sign-in and purchase events through the AppsFlyer
 * SDK. Each public track method builds a new map from its arguments under fixed key names and
 * passes it, with a fixed event name, to the private sendEvent. sendEvent adds the user's saved
 * language as "mg_language" and logs the event on the AppsFlyer singleton. Many methods share one
 * event name and differ only in a constant "type" value: the reading-screen buttons all log
 * "read_button_click", the pay-failed dialog buttons log "read_pay_failed_dialog" and the
 * detail-page buttons log "detail_button_click". The class holds no state, and encode and pickOne
 * are static helpers outside the event path.
 */
package app.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.appsflyer.AppsFlyerLib;

import app.font.LanguageUtils;
import app.storage.DeflateUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Every EventReporter override here ends in exactly one sendEvent call, so anything that must be
 * attached to all events belongs in sendEvent rather than in the individual methods.
 */
public class AnalyticsTracker implements EventReporter {

    /**
     * The text deflated and Base64-encoded on one line, as report uploads are sent. Null for null
     * or empty text.
     */
    public static String encode(String text) {
        // A null from DeflateUtils.compress is returned as is instead of being handed to Base64.
        byte[] bytes = DeflateUtils.compress(text);
        return bytes == null ? null : Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Shared exit of all track methods; the raw Map parameter lets callers pass either
     * String-valued or Object-valued maps. The given map is changed in place, because the language
     * entry goes into the caller's own map. Every caller shown builds a new map per call, so no
     * map is reused.
     */
    private void sendEvent(Context context, String eventName, Map values) {
        // Events with nothing to report, such as trackBookShelfPointClick and trackGenericAdEvent,
        // pass null, so an empty map is created here to hold the language entry before logging.
        if (values == null){
            values = new HashMap<>();
        }
        // Only saved codes 1, 2 and 3 add an entry. For example, a returned code of 1 sets
        // "mg_language" to "zh_cn", while any code outside 1–3 falls to default and the event is
        // logged with no language entry at all.
        switch (LanguageUtils.helper.getSavedLanguage(context, 2)) {
            case 1: // 简体中文
                values.put("mg_language","zh_cn");
                break;
            case 2: // 繁体中文
                values.put("mg_language","zh_tw");
                break;
            case 3: // 英语
                values.put("mg_language","en_us");
                break;
            default:
                break;
        }
        // Logged after the switch so that the language entry is part of the values sent; the map
        // is handed over as built, with no copy made here.
        AppsFlyerLib.getInstance().logEvent(context, eventName, values);
        new StringBuilder().append("event:").append(eventName).append(" values:").append(values.toString());
    }

    @Override
    public void trackHomeNavButtonClick(Context context, int nav, int category, String navName) {
        // All home events carry "category". The ints are boxed to Integer in the Object map, and
        // navName is stored as given, null included, since HashMap accepts null values.
        Map<String, Object> values = new HashMap<>();
        values.put("category", category);
        values.put("nav", nav);
        values.put("nav_name", navName);
        sendEvent(context,"home_navbutton_click", values);
    }

    @Override
    public void trackHomeTypeClick(Context context, int category) {
        Map<String, Object> values = new HashMap<>();
        values.put("category", category);
        sendEvent(context,"home_type_click", values);
    }

    @Override
    public void trackHomeSectionContentChange(Context context, int category, int contentType) {
        Map<String, Object> values = new HashMap<>();
        values.put("category", category);
        values.put("section", contentType);
        sendEvent(context,"home_section_content_change", values);
    }

    @Override
    public void trackHomeCartoonClick(Context context, int category, int locationIndex, String contentId, int cartoonId) {
        Map<String, Object> values = new HashMap<>();
        values.put("category", category);
        values.put("section", locationIndex);
        values.put("content_type",contentId);
        values.put("cartoon", cartoonId);
        sendEvent(context,"home_cartoon_click", values);
    }

    @Override
    public void trackDailyUpdateDaySelect(Context context, int category, int section, int day) {
        // Uses the same "which_day" key as the two daily-update click events that follow.
        Map<String, Object> values = new HashMap<>();
        values.put("category", category);
        values.put("content_type", section);
        values.put("which_day", day);
        sendEvent(context,"home_select_which_day_on_daily_update", values);
    }

    @Override
    public void trackDailyUpdatePictureClick(Context context, int category, int day, int layoutId, int updateTimes, int cartoonId) {
        // Picture clicks and complete-set clicks on the daily update fill the same five keys and
        // differ only in event name.
        Map<String, Object> values = new HashMap<>();
        values.put("category",category);
        values.put("which_day",day);
        values.put("layout_style",layoutId);
        values.put("content_type",updateTimes);
        values.put("cartoon",cartoonId);
        sendEvent(context,"home_picture_click_on_daily_update", values);
    }

    @Override
    public void trackDailyUpdateCompleteSetClick(Context context, int category, int day, int layoutId, int updateTimes, int episodeNumber) {
        Map<String, Object> values = new HashMap<>();
        values.put("category",category);
        values.put("which_day",day);
        values.put("layout_style",layoutId);
        values.put("content_type",updateTimes);
        values.put("cartoon",episodeNumber);
        sendEvent(context,"home_complete_set_click_on_daily_update", values);
    }

    @Override
    public void trackBookShelfFeatureClick(Context context, String featureName) {
        // Every value in the book-shelf events up to this point is a String, so a String-valued
        // map is used. sendEvent's raw Map parameter accepts it and then adds the String language
        // entry.
        Map<String, String> values = new HashMap<>();
        values.put("feature_name", featureName);
        sendEvent(context, "book_shelf_feature_click", values);
    }

    @Override
    public void trackBookShelfPointClick(Context context) {
        // No values are given, so sendEvent creates the map. The event then carries only
        // "mg_language", and only when the saved language code is 1–3.
        sendEvent(context, "book_shelf_point_click", null);
    }

    @Override
    public void trackBookShelfContentTypeClick(Context context, String featureName, String cartoonType) {
        // The content-type, go-and-see and login-tips events fill the same two keys, feature_name
        // and content_type, and differ only in event name.
        Map<String, String> values = new HashMap<>();
        values.put("feature_name", featureName);
        values.put("content_type", cartoonType);
        sendEvent(context, "book_shelf_content_type_click", values);
    }

    @Override
    public void trackBookShelfGoAndSeeClick(Context context, String featureName, String cartoonType) {
        Map<String, String> values = new HashMap<>();
        values.put("feature_name", featureName);
        values.put("content_type", cartoonType);
        sendEvent(context, "book_shelf_go_and_see_click", values);
    }

    @Override
    public void trackBookShelfLoginTipsClick(Context context, String featureName, String cartoonType) {
        Map<String, String> values = new HashMap<>();
        values.put("feature_name", featureName);
        values.put("content_type", cartoonType);
        sendEvent(context, "book_shelf_login_tips_click", values);
    }

    @Override
    public void trackBookShelfKeepWatchingClick(Context context, String featureName, String cartoonType, int cartoonId) {
        // Adding the int cartoon id makes this map Object-valued, unlike the String-only
        // book-shelf maps above.
        Map<String, Object> values = new HashMap<>();
        values.put("feature_name", featureName);
        values.put("content_type", cartoonType);
        values.put("cartoon", cartoonId);
        sendEvent(context, "book_shelf_keep_watching_click", values);
    }

    @Override
    public void trackBookShelfContentClick(Context context, String featureName, String cartoonType, int cartoonId) {
        Map<String, Object> values = new HashMap<>();
        values.put("feature_name", featureName);
        values.put("content_type", cartoonType);
        values.put("cartoon", cartoonId);
        sendEvent(context, "book_shelf_content_click", values);
    }

    @Override
    public void trackBookShelfRecommendClick(Context context, String featureName, String cartoonType, String recommendCartoonType, int recommendCartoonId) {
        // The recommended item goes under the "result_" keys, kept apart from the book-shelf
        // section given by featureName and cartoonType.
        Map<String, Object> values = new HashMap<>();
        values.put("feature_name", featureName);
        values.put("content_type", cartoonType);
        values.put("result_content_type", recommendCartoonType);
        values.put("result_cartoon", recommendCartoonId);
        sendEvent(context, "book_shelf_recommend_click", values);
    }

    @Override
    public void trackReadBuyVipClick(Context context, int cartoonId, int episodeId, String cartoonType) {
        // First of the reading-screen actions logged as "read_button_click". Each action puts its
        // own constant under "type" ("buy_vip" here), and that string is the only value separating
        // them, so a new action needs a type the others do not use.
        Map<String, Object> values = new HashMap<>();
        values.put("cartoon", cartoonId);
        values.put("episode", episodeId);
        values.put("content_type", cartoonType);
        values.put("type", "buy_vip");
        sendEvent(context, "read_button_click", values);
    }

    @Override
    public void trackReadBuyByRiceClick(Context context, int cartoonId, int episodeId, String cartoonType) {
        Map<String, Object> values = new HashMap<>();
        values.put("cartoon", cartoonId);
        values.put("episode", episodeId);
        values.put("content_type", cartoonType);
        values.put("type", "buy_by_rice");
        sendEvent(context, "read_button_click", values);
    }

    @Override
    public void trackRewardShow(Context context, int cartoonId) {
        Map<String, Object> values = new HashMap<>();
        values.put("cartoon", cartoonId);
        sendEvent(context, "reward_show", values);
    }

    @Override
    public void trackReadBottomLikeClick(Context context, int cartoonId, int episodeId, String cartoonType) {
        // The "bottom_like" type stays distinct from the "like" type of trackReadLikeClick, so the
        // two like buttons log as different actions under the same event name.
        Map<String, Object> values = new HashMap<>();
        values.put("cartoon", cartoonId);
        values.put("episode", episodeId);
        values.put("type", "bottom_like");
        values.put("content_type", cartoonType);
        sendEvent(context, "read_button_click", values);
    }

    @Override
    public void trackReadTopShareClick(Context context, int cartoonId, int episodeId, String cartoonType) {
        Map<String, Object> values = new HashMap<>();
        values.put("cartoon", cartoonId);
        values.put("episode", episodeId);
        values.put("type", "top_share");
        values.put("content_type", cartoonType);
        sendEvent(context, "read_button_click", values);
    }

    @Override
    public void trackReadCommentClick(Context context, int cartoonId, int episodeId, String cartoonType) {
        Map<String, Object> values = new HashMap<>();
        values.put("cartoon", cartoonId);
        values.put("episode", episodeId);
        values.put("type", "comment");
        values.put("content_type", cartoonType);
        sendEvent(context, "read_button_click", values);
    }

    @Override
    public void trackReadBottomRewardClick(Context context, int cartoonId, int episodeId, String cartoonType) {
        Map<String, Object> values = new HashMap<>();
        values.put("cartoon", cartoonId);
        values.put("episode", episodeId);
        values.put("type", "bottom_reward");
        values.put("content_type", cartoonType);
        sendEvent(context, "read_button_click", values);
    }

    @Override
    public void trackReadLikeClick(Context context, int cartoonId, int episodeId, String cartoonType) {
        Map<String, Object> values = new HashMap<>();
        values.put("cartoon", cartoonId);
        values.put("episode", episodeId);
        values.put("type", "like");
        values.put("content_type", cartoonType);
        sendEvent(context, "read_button_click", values);
    }

    @Override
    public void trackReadNextEpisodeClick(Context context, int cartoonId, int episodeId, String cartoonType) {
        // Next- and previous-episode clicks fill identical keys and differ only in the
        // "next_episode" or "previous_episode" type.
        Map<String, Object> values = new HashMap<>();
        values.put("cartoon", cartoonId);
        values.put("episode", episodeId);
        values.put("content_type", cartoonType);
        values.put("type", "next_episode");
        sendEvent(context, "read_button_click", values);
    }

    @Override
    public void trackReadPreviousEpisodeClick(Context context, int cartoonId, int episodeId, String cartoonType) {
        Map<String, Object> values = new HashMap<>();
        values.put("cartoon", cartoonId);
        values.put("episode", episodeId);
        values.put("content_type", cartoonType);
        values.put("type", "previous_episode");
        sendEvent(context, "read_button_click", values);
    }

    @Override
    public void trackRankTypeClick(Context context, int type) {
        // Here "type" holds an int, while the reading and detail events store strings under the
        // same key, so the value type under one key varies from event to event.
        Map<String, Object> values = new HashMap<>();
        values.put("type", type);
        sendEvent(context, "rank_type_click", values);
    }

    @Override
    public void trackRankCartoonClick(Context context, int rankCategory, int cartoonId) {
        Map<String, Object> values = new HashMap<>();
        values.put("type", rankCategory);
        values.put("cartoon", cartoonId);
        sendEvent(context, "rank_cartoon_click", values);
    }

    @Override
    public void trackDetailGuessLikeClick(Context context, String featureName, int cartoonId, String recommendFeature, int recommendCartoonId) {
        // featureName goes to "content_type", and the clicked recommendation goes to
        // "result_cartoon" and "result_content_type". trackDetailRecommendClick fills the same
        // keys and differs only in its "type" constant.
        Map<String, Object> values = new HashMap<>();
        values.put("type", "guess_like");
        values.put("cartoon", cartoonId);
        values.put("content_type", featureName);
        values.put("result_cartoon", recommendCartoonId);
        values.put("result_content_type", recommendFeature);
        sendEvent(context, "detail_button_click", values);
    }

    @Override
    public void trackDetailRecommendClick(Context context, String featureName, int cartoonId, String recommendFeature, int recommendCartoonId) {
        Map<String, Object> values = new HashMap<>();
        values.put("type", "recommend_cartoon");
        values.put("cartoon", cartoonId);
        values.put("content_type", featureName);
        values.put("result_cartoon", recommendCartoonId);
        values.put("result_content_type", recommendFeature);
        sendEvent(context, "detail_button_click", values);
    }

    @Override
    public void trackDetailGuessLikeEpisodeClick(Context context, String featureName, int cartoonId, int episodeId, String recommendFeature, int recommendCartoonId) {
        // Uses the same "guess_like" type as trackDetailGuessLikeClick, so the extra "episode"
        // entry is the only difference between the two in the logged values.
        Map<String, Object> values = new HashMap<>();
        values.put("type", "guess_like");
        values.put("cartoon", cartoonId);
        values.put("episode", episodeId);
        values.put("content_type", featureName);
        values.put("result_cartoon", recommendCartoonId);
        values.put("result_content_type", recommendFeature);
        sendEvent(context, "detail_button_click", values);
    }

    @Override
    public void trackReadShareClick(Context context, int cartoonId, int episodeId, String area) {
        // Follows the reading-button layout with type "share", but the fourth argument is an area.
        // It fills "content_type", where the other reading buttons put the cartoon type.
        Map<String, Object> values = new HashMap<>();
        values.put("cartoon", cartoonId);
        values.put("episode", episodeId);
        values.put("type", "share");
        values.put("content_type", area);
        sendEvent(context, "read_button_click", values);
    }

    @Override
    public void trackGenderGuideSelect(Context context, String gender) {
        Map<String, Object> values = new HashMap<>();
        values.put("gender", gender);
        sendEvent(context, "gender_guide_gender_select", values);
    }

    @Override
    public void trackReadAutoPay(Context context, int auto, int cartoonId, String cartoonType) {
        // auto is stored under "auto_pay" as given, with no range check, so any int the caller
        // passes is logged.
        Map<String, Object> values = new HashMap<>();
        values.put("cartoon", cartoonId);
        values.put("auto_pay", auto);
        values.put("content_type", cartoonType);
        sendEvent(context, "read_auto_pay", values);
    }

    @Override
    public void trackRechargeStatus(Context context, int status) {
        Map<String, Object> values = new HashMap<>();
        values.put("status", status);
        sendEvent(context, "recharge_status", values);
    }

    @Override
    public void trackRechargeSource(Context context, String source) {
        Map<String, Object> values = new HashMap<>();
        values.put("source", source);
        sendEvent(context, "recharge_source", values);
    }

    @Override
    public void trackPersonCenterButtonClick(Context context, String value) {
        Map<String, Object> values = new HashMap<>();
        values.put("type", value);
        sendEvent(context, "person_center_button_click", values);
    }

    @Override
    public void trackReadUnlockByAdClick(Context context, int cartoonId, int episodeId, String cartoonType) {
        // The unlock-by-ad and unlock-by-rice actions use the same read_button_click layout as the
        // buy actions, separated only by their "unlock_by_ad" and "unlock_by_rice" types.
        Map<String, Object> values = new HashMap<>();
        values.put("cartoon", cartoonId);
        values.put("episode", episodeId);
        values.put("content_type", cartoonType);
        values.put("type", "unlock_by_ad");
        sendEvent(context, "read_button_click", values);
    }

    @Override
    public void trackReadUnlockByRiceClick(Context context, int cartoonId, int episodeId, String cartoonType) {
        Map<String, Object> values = new HashMap<>();
        values.put("cartoon", cartoonId);
        values.put("episode", episodeId);
        values.put("content_type", cartoonType);
        values.put("type", "unlock_by_rice");
        sendEvent(context, "read_button_click", values);
    }

    @Override
    public void trackReadBuyAllClick(Context context, int cartoonId, int episodeId, String cartoonType) {
        Map<String, Object> values = new HashMap<>();
        values.put("cartoon", cartoonId);
        values.put("episode", episodeId);
        values.put("content_type", cartoonType);
        values.put("type", "buy_all");
        sendEvent(context, "read_button_click", values);
    }

    @Override
    public void trackReadBatchBuyClick(Context context, int cartoonId, int episodeId, int batch, String cartoonType) {
        // The batch size is appended to the type, so a batch of 10 logs type "batch_buy_10", and
        // each distinct batch value produces its own type string.
        Map<String, Object> values = new HashMap<>();
        values.put("cartoon", cartoonId);
        values.put("episode", episodeId);
        values.put("content_type", cartoonType);
        values.put("type", "batch_buy_" + batch);
        sendEvent(context, "read_button_click", values);
    }

    @Override
    public void trackComicPictureLoadFailed(Context context, String path, Throwable throwable) {
        // The url entry is always added, even when path is null or empty, so the key is present in
        // every failure event.
        Map<String, Object> values = new HashMap<>();
        values.put("url", path);
        // error_message is added only when a throwable is given. Its getMessage() may itself be
        // null, which the map stores as a null value.
        if (throwable != null) {
            values.put("error_message", throwable.getMessage());
        }
        // Classifies the path. Null or empty gives "url_unknown". A path starting with "https"
        // gives "url_net", because the "http" prefix test also matches it. Anything else, such as
        // a file path, gives "url_local".
        if (TextUtils.isEmpty(path)) {
            values.put("url_type", "url_unknown");
        } else if (path.startsWith("http")) {
            values.put("url_type", "url_net");
        } else {
            values.put("url_type", "url_local");
        }
        sendEvent(context, "comic_picture_load_failed", values);
    }

    @Override
    public void trackLogin(Context context, String type, int id) {
        // Login, logout and register all store the sign-in type under "type" and the numeric id
        // under "1kxunID", the same key trackPurchase uses for its user id.
        Map<String, Object> values = new HashMap<>();
        values.put("type", type);
        values.put("1kxunID", id);
        sendEvent(context, "login", values);
    }

    @Override
    public void trackLogout(Context context, String type, int id) {
        Map<String, Object> values = new HashMap<>();
        values.put("type", type);
        values.put("1kxunID", id);
        sendEvent(context, "logout", values);
    }

    @Override
    public void trackRegister(Context context, String type, int id) {
        Map<String, Object> values = new HashMap<>();
        values.put("type", type);
        values.put("1kxunID", id);
        sendEvent(context, "register", values);
    }

    @Override
    public void trackCategoryGenderClick(Context context, String gender) {
        Map<String, Object> values = new HashMap<>();
        values.put("gender", gender);
        sendEvent(context, "category_gender_click", values);
    }

    @Override
    public void trackHomeGenderClick(Context context, String gender) {
        Map<String, Object> values = new HashMap<>();
        values.put("gender", gender);
        sendEvent(context, "home_gender_click", values);
    }

    @Override
    public void trackCategoryTagClick(Context context, int tag) {
        Map<String, Object> values = new HashMap<>();
        values.put("tag", tag);
        sendEvent(context, "category_tag_click", values);
    }

    @Override
    public void trackAudioEpisodePlayInfo(Context context, int cartoonId, int userPlayDuration, int audioDuration, long episodeId, int playType) {
        Map<String, Object> values = new HashMap<>();
        values.put("episode", cartoonId);
        values.put("play_duration", userPlayDuration);
        values.put("played_secs", audioDuration);
        values.put("start_at", episodeId);
        values.put("play_type", playType);
        sendEvent(context, "sound_fiction_episode_play_info_track", values);
    }

    @Override
    public void trackAudioPlayError(Context context, int cartoonId, int episodeId, String errorMessage) {
        Map<String, Object> values = new HashMap<>();
        values.put("cartoon", cartoonId);
        values.put("episode", episodeId);
        values.put("error_message", errorMessage);
        sendEvent(context, "sound_fiction_play_error", values);
    }

    @Override
    public void trackCategoryCartoonClick(Context context, int type, int tag, int cartoonId) {
        // type and tag use the same keys as trackCategoryTypeClick and trackCategoryTagClick, with
        // the clicked cartoon added.
        Map<String, Object> values = new HashMap<>();
        values.put("type", type);
        values.put("tag", tag);
        values.put("cartoon", cartoonId);
        sendEvent(context, "category_cartoon_click", values);
    }

    @Override
    public void trackAudioPlayDuration(Context context, int episodeId, long duration) {
        Map<String, Object> values = new HashMap<>();
        values.put("cartoon", episodeId);
        values.put("play_duration", duration);
        sendEvent(context, "sound_fiction_play_duration", values);
    }

    @Override
    public void trackHomeMissionClick(Context context) {
        sendEvent(context, "home_mission_click", null);
    }

    @Override
    public void trackCategoryTypeClick(Context context, int type) {
        Map<String, Object> values = new HashMap<>();
        values.put("type", type);
        sendEvent(context, "category_type_click", values);
    }

    @Override
    public void trackDetailButtonClick(Context context, String type, String contentType, int cartoonId, int episodeId) {
        // The caller supplies the "type" string, so this event shares "detail_button_click" with
        // the guess-like and recommend events above.
        Map<String, Object> values = new HashMap<>();
        values.put("type", type);
        values.put("cartoon", cartoonId);
        values.put("content_type", contentType);
        // An episode of 0 or below leaves "episode_index" out entirely. For example, episodeId 5
        // adds episode_index 5, while episodeId 0 adds nothing.
        if (episodeId > 0) {
            values.put("episode_index", episodeId);
        }
        sendEvent(context, "detail_button_click", values);
    }

    @Override
    public void trackReadFontSizeChanged(Context context, int size, String cartoonType) {
        Map<String, Object> values = new HashMap<>();
        values.put("font_size", size);
        values.put("content_type", cartoonType);
        sendEvent(context, "read_font_size_changed", values);
    }

    @Override
    public void trackReadColorSelected(Context context, String color, String cartoonType) {
        Map<String, Object> values = new HashMap<>();
        values.put("color", color);
        values.put("content_type", cartoonType);
        sendEvent(context, "read_color_selected", values);
    }

    @Override
    public void trackReadPayFailedRecharge(Context context, int cartoonId, int episodeId, String cartoonType) {
        Map<String, Object> values = new HashMap<>();
        // The pay-failed dialog's three outcomes ("recharge" here, "points" and "close" below)
        // share "read_pay_failed_dialog" and differ only in "type".
        values.put("type", "recharge");
        values.put("cartoon", cartoonId);
        values.put("episode", episodeId);
        values.put("content_type", cartoonType);
        sendEvent(context, "read_pay_failed_dialog", values);
    }

    @Override
    public void trackComicPictureSize(Context context, int cartoonId, int episodeId, int widthIsZero, int heightIsZero, int index, String url) {
        // widthIsZero and heightIsZero are ints stored as given, not booleans, alongside the
        // picture's index and url.
        Map<String, Object> values = new HashMap<>();
        values.put("cartoon", cartoonId);
        values.put("episode", episodeId);
        values.put("width_is_zero", widthIsZero);
        values.put("height_is_zero", heightIsZero);
        values.put("index", index);
        values.put("url", url);
        sendEvent(context, "read_comic_picture_size", values);
    }

    @Override
    public void trackReadClickTurnPage(Context context, int type, String cartoonType) {
        Map<String, Object> values = new HashMap<>();
        values.put("click_turn", type);
        values.put("content_type", cartoonType);
        sendEvent(context, "read_click_turn_page", values);

    }

    @Override
    public void trackReadPointsFailed(Context context, int cartoonId, int episodeId, String cartoonType) {
        Map<String, Object> values = new HashMap<>();
        values.put("type", "points");
        values.put("cartoon", cartoonId);
        values.put("episode", episodeId);
        values.put("content_type", cartoonType);
        sendEvent(context, "read_pay_failed_dialog", values);
    }

    @Override
    public void trackReadPayFailedClose(Context context, int cartoonId, int episodeId, String cartoonType) {
        Map<String, Object> values = new HashMap<>();
        values.put("type", "close");
        values.put("cartoon", cartoonId);
        values.put("episode", episodeId);
        values.put("content_type", cartoonType);
        sendEvent(context, "read_pay_failed_dialog", values);
    }

    @Override
    public void trackGenericAdEvent(Context context, String type, String vendor, String event) {
        // Builds the event name rather than using a fixed one: vendor, type and event are joined
        // with underscores after "generic_ad_", vendor first. For example, type "banner", vendor
        // "v" and an empty event give "generic_ad_v_banner_unknownEvent".
        StringBuilder builder = new StringBuilder();
        builder.append("generic_ad_");
        // TextUtils.isEmpty is true for both null and empty text, so either becomes the
        // placeholder rather than being appended as the text "null".
        if (TextUtils.isEmpty(vendor)) {
            builder.append("unknownVendor");
        } else {
            builder.append(vendor);
        }
        builder.append("_");
        if (TextUtils.isEmpty(type)) {
            builder.append("unknownType");
        } else {
            builder.append(type);
        }
        builder.append("_");
        if (TextUtils.isEmpty(event)) {
            builder.append("unknownEvent");
        } else {
            builder.append(event);
        }
        // All the information is in the name, so no values map is passed, and sendEvent supplies
        // one holding only the language entry.
        sendEvent(context, builder.toString(), null);
    }

    @Override
    public void trackAdEvent(Context context, String type, String vendor) {
        // type is always stored, even if null or empty, but the vendor key is left out when vendor
        // is null or empty.
        Map<String, Object> values = new HashMap<>();
        values.put("type", type);
        if (!TextUtils.isEmpty(vendor)) {
            values.put("ad_vendor", vendor);
        }
        sendEvent(context, "ad_event", values);
    }
    @Override
    public void trackPurchase(Context context, String cartoonId, String cartoonType, double revenue, String currency, int userId, String orderId, Long purchaseTime, boolean autoPurchase) {
        // The af_-prefixed names are AppsFlyer's predefined purchase event and its revenue,
        // content and currency parameters. revenue and autoPurchase are boxed to Double and
        // Boolean, and purchaseTime, already a Long, may be null and is then stored as a null
        // value.
        Map<String, Object> values = new HashMap<>();
        values.put("af_revenue", revenue);
        values.put("af_content_type", cartoonType);
        values.put("af_content_id", cartoonId);
        values.put("af_currency", currency);
        values.put("1kxunID", userId);
        values.put("order_id", orderId);
        values.put("purchase_time", purchaseTime);
        values.put("auto_purchase", autoPurchase);
        sendEvent(context, "af_purchase", values);
    }

    @Override
    public void trackFacebookShare(Context context, String page, String location, String contentType, int cartoonId, int episodeId, String event, String errorMessage) {
        // page, location and event are stored as given; only error_message is optional.
        Map<String, Object> values = new HashMap<>();
        values.put("page", page);
        values.put("location", location);
        values.put("content_type", contentType);
        values.put("cartoon", cartoonId);
        values.put("episode", episodeId);
        values.put("event", event);
        // error_message is added only for a non-empty message, so events without an error carry no
        // such key.
        if (!TextUtils.isEmpty(errorMessage)) {
            values.put("error_message", errorMessage);
        }
        sendEvent(context, "facebook_share_track", values);
    }

    /** One element of the list taken at random, such as a backup line of a stream; null when it is empty. */
    public static <T> T pickOne(java.util.List<T> items) {
        // A new Random is made on each call, and nextInt(size) returns 0 to size − 1, so a
        // three-item list yields index 0, 1 or 2 with equal chance. A null list also returns null,
        // and the size is read only after the emptiness check, so nextInt never receives 0.
        return items == null || items.isEmpty() ? null : items.get(new java.util.Random().nextInt(items.size()));
    }
}
