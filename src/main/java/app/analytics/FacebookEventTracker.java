/*
 * Sends in-app analytics events to the Facebook AppEventsLogger. Each track method puts its
 * arguments into a Bundle under fixed keys and passes it, with an event name, to logWithLanguage.
 * That method adds the saved display language and logs through one logger per tracker instance,
 * created lazily on the first event, so no setup call has to come first. Several events share a
 * name and are told apart only by a literal "type" value. The download report methods use the
 * application context and the cached app version, and build a composite key from a status, the app
 * identifier and a chapter index.
 */
package app.analytics;

import app.auth.AppConfig;
import app.storage.DeviceInfo;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;

import app.context.AppContext;
import app.font.LanguageUtils;

/**
 * Facebook事件分析
 */

public class FacebookEventTracker implements EventReporter {

    /**
     * Created from the context of whichever call logs first, then reused for every later event. It
     * is read and written only inside the synchronized logWithLanguage, so two threads logging
     * their first event at the same time cannot both create a logger.
     */
    private AppEventsLogger logger;

    /**
     * Every event in this class ends here. It adds the saved language to the parameters and hands
     * the event to the shared logger. Because the method is synchronized on the tracker instance,
     * calls from different threads are logged one at a time. The caller's bundle is changed in
     * place, so a bundle passed here afterwards carries the mg_language key.
     */
    private synchronized void logWithLanguage(Context context, String name, Bundle bundle) {
        // Events without parameters arrive as null. A fresh bundle is created so the language key
        // can still be attached.
        if (bundle == null) {
            bundle = new Bundle();
        }

        // Only saved values 1, 2 and 3 add an mg_language parameter, giving zh_cn, zh_tw and
        // en_us. Any other value leaves the bundle without that key, and the event is still sent.
        switch (LanguageUtils.helper.getSavedLanguage(context, 2)) {
            case 1:
                bundle.putString("mg_language", "zh_cn");
                break;
            case 2:
                bundle.putString("mg_language", "zh_tw");
                break;
            case 3:
                bundle.putString("mg_language", "en_us");
                break;
            default:
                break;
        }

        // Because the logger is created here on first use, it is built from the first caller's
        // context. For the download reports below, that context is the application context.
        if (logger == null) logger = AppEventsLogger.newLogger(context);
        logger.logEvent(name, bundle);
    }

    @Override
    public void trackHomeCategory(Context context, int position) {
        // The Bundle capacity passed to each constructor is only an initial size hint. Bundle
        // grows as needed, so every key put into it is stored even when there are more puts than
        // the hint.
        Bundle bundle = new Bundle(1);
        bundle.putInt("category", position);
        logWithLanguage(context, "home_type_click", bundle);
    }

    @Override
    public void trackHomeNavButtonClick(Context context, int index, int categoryType, String buttonPosition) {
        Bundle bundle = new Bundle(2);
        bundle.putInt("category", categoryType);
        bundle.putInt("nav", index);
        bundle.putString("nav_name", buttonPosition);
        logWithLanguage(context, "home_navbutton_click", bundle);
    }

    @Override
    public void trackHomeMission(Context context) {
        // Passes null, so logWithLanguage supplies an empty bundle and the event carries only the
        // language key, if any.
        logWithLanguage(context, "home_mission_click", null);
    }

    @Override
    public void trackHomeCartoonClick(Context context, int categoryType, int groupIndex, String type, int cartoonId) {
        Bundle bundle = new Bundle(4);
        bundle.putInt("category", categoryType);
        bundle.putInt("section", groupIndex);
        bundle.putString("content_type", type);
        bundle.putInt("cartoon", cartoonId);
        logWithLanguage(context, "home_cartoon_click", bundle);
    }

    /**
     * 首页日更选择周几
     *
     * @param whichDay     日更周几
     */
    @Override
    public void trackHomeDailyUpdateSelectWhichDay(Context context, int categoryType, int layoutStyle, int whichDay) {
        // In this event the layoutStyle argument is stored under the content_type key.
        Bundle bundle = new Bundle(3);
        bundle.putInt("category", categoryType);
        bundle.putInt("content_type", layoutStyle);
        bundle.putInt("which_day", whichDay);
        logWithLanguage(context, "home_select_which_day_on_daily_update", bundle);
    }

    /**
     * 首页日更点击日更漫画
     *
     * @param whichDay     日更周几
     * @param layoutStyle  首页日更布局
     * @param contentType  内容类型
     * @param cartoonId    点击漫画
     */
    @Override
    public void trackHomePictureClickOnDailyUpdate(Context context, int categoryType, int whichDay, int layoutStyle, int contentType, int cartoonId) {
        // This method and the complete-set click below build the same five keys from the same
        // arguments. They differ only in event name, so only the name separates the two in the
        // logs.
        Bundle bundle = new Bundle(5);
        bundle.putInt("category", categoryType);
        bundle.putInt("which_day", whichDay);
        bundle.putInt("layout_style", layoutStyle);
        bundle.putInt("content_type", contentType);
        bundle.putInt("cartoon", cartoonId);
        logWithLanguage(context, "home_picture_click_on_daily_update", bundle);
    }

    /**
     * 首页日更点击全部完结
     *
     * @param whichDay     日更周几
     * @param layoutStyle  首页日更布局
     * @param contentType  内容类型
     * @param cartoonId    点击漫画
     */
    @Override
    public void trackHomeCompleteSetClickOnDailyUpdate(Context context, int categoryType, int whichDay, int layoutStyle, int contentType, int cartoonId) {
        Bundle bundle = new Bundle(5);
        bundle.putInt("category", categoryType);
        bundle.putInt("which_day", whichDay);
        bundle.putInt("layout_style", layoutStyle);
        bundle.putInt("content_type", contentType);
        bundle.putInt("cartoon", cartoonId);
        logWithLanguage(context, "home_complete_set_click_on_daily_update", bundle);
    }

    /**
     * 首页栏目内容切换
     */
    @Override
    public void trackHomeSectionContentChange(Context context, int categoryType, int layoutStyle) {
        Bundle bundle = new Bundle(2);
        bundle.putInt("category", categoryType);
        // Here layoutStyle is stored under the section key.
        bundle.putInt("section", layoutStyle);
        logWithLanguage(context, "home_section_content_change", bundle);
    }

    @Override
    public void trackBookShelfFeature(Context context, String featureName) {
        // All bookshelf events carry feature_name. The variants below add content_type and, where
        // a comic is involved, cartoon or the result_ keys.
        Bundle bundle = new Bundle(1);
        bundle.putString("feature_name", featureName);
        logWithLanguage(context, "book_shelf_feature_click", bundle);
    }

    @Override
    public void trackBookShelfLoginTips(Context context, String featureName, String contentType) {
        Bundle bundle = new Bundle(2);
        bundle.putString("feature_name", featureName);
        bundle.putString("content_type", contentType);
        logWithLanguage(context, "book_shelf_login_tips_click", bundle);
    }

    @Override
    public void trackBookShelfKeepWatching(Context context, String featureName, String contentType, int cartoonId) {
        Bundle bundle = new Bundle(3);
        bundle.putString("feature_name", featureName);
        bundle.putString("content_type", contentType);
        bundle.putInt("cartoon", cartoonId);
        logWithLanguage(context, "book_shelf_keep_watching_click", bundle);
    }

    @Override
    public void trackBookShelfContentClick(Context context, String featureName, String contentType, int cartoonId) {
        Bundle bundle = new Bundle(3);
        bundle.putString("feature_name", featureName);
        bundle.putString("content_type", contentType);
        bundle.putInt("cartoon", cartoonId);
        logWithLanguage(context, "book_shelf_content_click", bundle);
    }

    @Override
    public void trackBookShelfContentType(Context context, String featureName, String nextContentType) {
        Bundle bundle = new Bundle(2);
        bundle.putString("feature_name", featureName);
        bundle.putString("content_type", nextContentType);
        logWithLanguage(context, "book_shelf_content_type_click", bundle);
    }

    @Override
    public void trackBookShelfGoAndSee(Context context, String featureName, String contentType) {
        Bundle bundle = new Bundle(2);
        bundle.putString("feature_name", featureName);
        bundle.putString("content_type", contentType);
        logWithLanguage(context, "book_shelf_go_and_see_click", bundle);
    }

    @Override
    public void trackBookShelfRecommend(Context context, String featureName, String contentType, String resultContentType, int resultCartoonId) {
        // The source values (content_type) and the result values (result_content_type,
        // result_cartoon) travel side by side, so one event records both.
        Bundle bundle = new Bundle(4);
        bundle.putString("feature_name", featureName);
        bundle.putString("content_type", contentType);
        bundle.putString("result_content_type", resultContentType);
        bundle.putInt("result_cartoon", resultCartoonId);
        logWithLanguage(context, "book_shelf_recommend_click", bundle);
    }

    @Override
    public void trackBookShelfPoint(Context context) {
        // Like the mission click, this builds no parameters and relies on logWithLanguage to
        // create the bundle.
        logWithLanguage(context, "book_shelf_point_click", null);
    }

    @Override
    public void trackGenderGuideSelect(Context context, String gender) {
        Bundle bundle = new Bundle(1);
        bundle.putString("gender", gender);
        logWithLanguage(context, "gender_guide_gender_select", bundle);
    }

    @Override
    public void trackReadCommend(Context context, int cartoonId, int episode, String contentType) {
        // Many reader actions share the read_button_click event name. The literal type value, here
        // "comment" and in later methods unlock_by_rice, share, like and others, is the only field
        // that tells them apart. A new reader action therefore needs its own distinct type string.
        Bundle bundle = new Bundle(3);
        bundle.putInt("cartoon", cartoonId);
        bundle.putInt("episode", episode);
        bundle.putString("type", "comment");
        bundle.putString("content_type", contentType);
        logWithLanguage(context, "read_button_click", bundle);
    }

    @Override
    public void trackReadRecharge(Context context, int cartoonId, int episode, String contentType) {
        Bundle bundle = new Bundle(3);
        // Recharge, points and close all log read_pay_failed_dialog, again distinguished only by
        // the type value.
        bundle.putString("type", "recharge");
        bundle.putInt("cartoon", cartoonId);
        bundle.putInt("episode", episode);
        bundle.putString("content_type", contentType);
        logWithLanguage(context, "read_pay_failed_dialog", bundle);
    }

    @Override
    public void trackReadPoints(Context context, int cartoonId, int episode, String contentType) {
        Bundle bundle = new Bundle(4);
        bundle.putString("type", "points");
        bundle.putInt("cartoon", cartoonId);
        bundle.putInt("episode", episode);
        bundle.putString("content_type", contentType);
        logWithLanguage(context, "read_pay_failed_dialog", bundle);
    }

    @Override
    public void trackReadAutoPay(Context context, int autoPay, int cartoonId, String contentType) {
        // autoPay is sent as the int the caller passes, unchanged. This event has no episode key.
        Bundle bundle = new Bundle(2);
        bundle.putInt("cartoon", cartoonId);
        bundle.putInt("auto_pay", autoPay);
        bundle.putString("content_type", contentType);
        logWithLanguage(context, "read_auto_pay", bundle);
    }

    @Override
    public void trackReadClose(Context context, int cartoonId, int episode, String contentType) {
        Bundle bundle = new Bundle(3);
        bundle.putString("type", "close");
        bundle.putInt("cartoon", cartoonId);
        bundle.putInt("episode", episode);
        bundle.putString("content_type", contentType);
        logWithLanguage(context, "read_pay_failed_dialog", bundle);
    }

    @Override
    public void trackReadUnlockByRice(Context context, int cartoonId, int episode, String contentType) {
        Bundle bundle = new Bundle(4);
        bundle.putInt("cartoon", cartoonId);
        bundle.putInt("episode", episode);
        bundle.putString("content_type", contentType);
        bundle.putString("type", "unlock_by_rice");
        logWithLanguage(context, "read_button_click", bundle);
    }

    @Override
    public void trackReadUnlockByAd(Context context, int cartoonId, int episode, String contentType) {
        Bundle bundle = new Bundle(4);
        bundle.putInt("cartoon", cartoonId);
        bundle.putInt("episode", episode);
        bundle.putString("content_type", contentType);
        bundle.putString("type", "unlock_by_ad");
        logWithLanguage(context, "read_button_click", bundle);
    }

    @Override
    public void trackReadBuyByRice(Context context, int cartoonId, int episode, String contentType) {
        Bundle bundle = new Bundle(4);
        bundle.putInt("cartoon", cartoonId);
        bundle.putInt("episode", episode);
        bundle.putString("content_type", contentType);
        bundle.putString("type", "buy_by_rice");
        logWithLanguage(context, "read_button_click", bundle);
    }

    @Override
    public void trackReadBuyAll(Context context, int cartoonId, int episode, String contentType) {
        Bundle bundle = new Bundle(4);
        bundle.putInt("cartoon", cartoonId);
        bundle.putInt("episode", episode);
        bundle.putString("content_type", contentType);
        bundle.putString("type", "buy_all");
        logWithLanguage(context, "read_button_click", bundle);
    }

    @Override
    public void trackReadBuyVip(Context context, int cartoonId, int episode, String contentType) {
        Bundle bundle = new Bundle(4);
        bundle.putInt("cartoon", cartoonId);
        bundle.putInt("episode", episode);
        bundle.putString("content_type", contentType);
        bundle.putString("type", "buy_vip");
        logWithLanguage(context, "read_button_click", bundle);
    }

    @Override
    public void trackReadBatchBuy(Context context, int cartoonId, int episode, int num, String contentType) {
        Bundle bundle = new Bundle(4);
        bundle.putInt("cartoon", cartoonId);
        bundle.putInt("episode", episode);
        bundle.putString("content_type", contentType);
        // The count is folded into the type string rather than sent as its own key. For example,
        // num 10 gives type batch_buy_10, and num 0 gives batch_buy_0.
        bundle.putString("type", "batch_buy_" + num);
        logWithLanguage(context, "read_button_click", bundle);
    }

    @Override
    public void trackReadPreviousEpisode(Context context, int cartoonId, int episode, String contentType) {
        Bundle bundle = new Bundle(4);
        bundle.putInt("cartoon", cartoonId);
        bundle.putInt("episode", episode);
        bundle.putString("content_type", contentType);
        bundle.putString("type", "previous_episode");
        logWithLanguage(context, "read_button_click", bundle);
    }

    @Override
    public void trackReadNextEpisode(Context context, int cartoonId, int episode, String contentType) {
        Bundle bundle = new Bundle(4);
        bundle.putInt("cartoon", cartoonId);
        bundle.putInt("episode", episode);
        bundle.putString("content_type", contentType);
        bundle.putString("type", "next_episode");
        logWithLanguage(context, "read_button_click", bundle);
    }

    @Override
    public void trackReadShare(Context context, int cartoonId, int episode, String contentType) {
        Bundle bundle = new Bundle(3);
        bundle.putInt("cartoon", cartoonId);
        bundle.putInt("episode", episode);
        bundle.putString("type", "share");
        bundle.putString("content_type", contentType);
        logWithLanguage(context, "read_button_click", bundle);
    }

    @Override
    public void trackReadGuessLike(Context context, String oldType, int oldCartoonId, int episode, String newType, int newCartoonId) {
        // The "old" arguments go to cartoon and content_type, and the "new" arguments go to
        // result_cartoon and result_content_type. This is the same layout the detail-page
        // recommendation events use.
        Bundle bundle = new Bundle(5);
        bundle.putString("type", "guess_like");
        bundle.putInt("cartoon", oldCartoonId);
        bundle.putInt("episode", episode);
        bundle.putString("content_type", oldType);
        bundle.putInt("result_cartoon", newCartoonId);
        bundle.putString("result_content_type", newType);
        logWithLanguage(context, "read_button_click", bundle);
    }

    @Override
    public void trackReadTopShare(Context context, int cartoonId, int episode, String contentType) {
        Bundle bundle = new Bundle(3);
        bundle.putInt("cartoon", cartoonId);
        bundle.putInt("episode", episode);
        bundle.putString("type", "top_share");
        bundle.putString("content_type", contentType);
        logWithLanguage(context, "read_button_click", bundle);
    }

    @Override
    public void trackReadLike(Context context, int cartoonId, int episode, String contentType) {
        Bundle bundle = new Bundle(3);
        bundle.putInt("cartoon", cartoonId);
        bundle.putInt("episode", episode);
        bundle.putString("type", "like");
        bundle.putString("content_type", contentType);
        logWithLanguage(context, "read_button_click", bundle);
    }

    @Override
    public void trackReadBottomLike(Context context, int cartoonId, int episode, String contentType) {
        Bundle bundle = new Bundle(3);
        bundle.putInt("cartoon", cartoonId);
        bundle.putInt("episode", episode);
        bundle.putString("type", "bottom_like");
        bundle.putString("content_type", contentType);
        logWithLanguage(context, "read_button_click", bundle);
    }

    @Override
    public void trackReadBottomReward(Context context, int cartoonId, int episode, String contentType) {
        Bundle bundle = new Bundle(3);
        bundle.putInt("cartoon", cartoonId);
        bundle.putInt("episode", episode);
        bundle.putString("type", "bottom_reward");
        bundle.putString("content_type", contentType);
        logWithLanguage(context, "read_button_click", bundle);
    }

    @Override
    public void trackReadPaging(Context context, int turnMode, String mode) {
        Bundle bundle = new Bundle(1);
        // turnMode is stored as an int under click_turn, and the mode string under content_type.
        bundle.putInt("click_turn", turnMode);
        bundle.putString("content_type", mode);
        logWithLanguage(context, "read_click_turn_page", bundle);
    }

    @Override
    public void trackReadFontSize(Context context, int fontSize, String type) {
        Bundle bundle = new Bundle(1);
        bundle.putInt("font_size", fontSize);
        bundle.putString("content_type", type);
        logWithLanguage(context, "read_font_size_changed", bundle);
    }

    @Override
    public void trackReadColor(Context context, String color, String type) {
        Bundle bundle = new Bundle(1);
        bundle.putString("color", color);
        bundle.putString("content_type", type);
        logWithLanguage(context, "read_color_selected", bundle);
    }

    @Override
    public void trackHomeGenderClick(Context context, String gender) {
        Bundle bundle = new Bundle(1);
        bundle.putString("gender", gender);
        logWithLanguage(context, "home_gender_click", bundle);
    }

    @Override
    public void trackSpecialGender(Context context, String gender) {
        Bundle bundle = new Bundle(1);
        bundle.putString("gender", gender);
        logWithLanguage(context, "category_gender_click", bundle);
    }

    @Override
    public void trackSpecialChannel(Context context, int channelId) {
        Bundle bundle = new Bundle(1);
        // Here type holds an int channel id, whereas most events store type as a string. Anything
        // reading this event must read the key as a number.
        bundle.putInt("type", channelId);
        logWithLanguage(context, "category_type_click", bundle);
    }

    @Override
    public void trackSpecialTag(Context context, int position) {
        Bundle bundle = new Bundle(1);
        bundle.putInt("tag", position);
        logWithLanguage(context, "category_tag_click", bundle);
    }

    @Override
    public void trackSpecialCartoon(Context context, int channel, int groupNumber, int number) {
        Bundle bundle = new Bundle(3);
        // channel, groupNumber and number are stored under type, tag and cartoon respectively, all
        // as ints.
        bundle.putInt("type", channel);
        bundle.putInt("tag", groupNumber);
        bundle.putInt("cartoon", number);
        logWithLanguage(context, "category_cartoon_click", bundle);
    }

    @Override
    public void trackDetailRecommendCartoon(Context context, String oldType, int oldCartoonId, String newType, int newCartoonId) {
        Bundle bundle = new Bundle(5);
        // The recommend_cartoon and guess_like clicks on the detail page share the
        // detail_button_click event name with trackDetail below.
        bundle.putString("type", "recommend_cartoon");
        bundle.putInt("cartoon", oldCartoonId);
        bundle.putString("content_type", oldType);
        bundle.putInt("result_cartoon", newCartoonId);
        bundle.putString("result_content_type", newType);
        logWithLanguage(context, "detail_button_click", bundle);
    }

    @Override
    public void trackDetailGuessLike(Context context, String oldType, int oldCartoonId, String newType, int newCartoonId) {
        Bundle bundle = new Bundle(5);
        bundle.putString("type", "guess_like");
        bundle.putInt("cartoon", oldCartoonId);
        bundle.putString("content_type", oldType);
        bundle.putInt("result_cartoon", newCartoonId);
        bundle.putString("result_content_type", newType);
        logWithLanguage(context, "detail_button_click", bundle);
    }

    @Override
    public void trackDetail(Context context, String position, String type, int cartoonId, int episodeIndex) {
        Bundle bundle = new Bundle(1);
        // The caller's position string becomes the type value. It therefore shares one set of
        // values with the fixed recommend_cartoon and guess_like types above.
        bundle.putString("type", position);
        bundle.putInt("cartoon", cartoonId);
        bundle.putString("content_type", type);
        // Only positive indexes are sent. An episodeIndex of 3 adds episode_index 3, while 0 or a
        // negative value leaves the key out entirely.
        if (episodeIndex>0) {
            bundle.putInt("episode_index", episodeIndex);
        }
        logWithLanguage(context, "detail_button_click", bundle);
    }

    @Override
    public void trackSoundFictionPlayDuration(Context context, final int mComicId, final long duration) {
        Bundle bundle = new Bundle(2);
        bundle.putInt("cartoon", mComicId);
        // Here play_duration is stored as a long, whereas the episode track event below stores
        // play_duration as an int.
        bundle.putLong("play_duration", duration);
        logWithLanguage(context, "sound_fiction_play_duration", bundle);
    }

    @Override
    public void trackSoundFictionPlayTrack(Context context, int episodeAbsoluteId,int episodeDuration, int duration, long nowTime, int isResume) {
        Bundle bundle = new Bundle(5);
        bundle.putInt("episode", episodeAbsoluteId);
        // Argument-to-key mapping: episodeDuration goes to play_duration, duration to played_secs,
        // nowTime to the long start_at, and isResume to the int play_type.
        bundle.putInt("play_duration", episodeDuration);
        bundle.putInt("played_secs", duration);
        bundle.putLong("start_at", nowTime);
        bundle.putInt("play_type", isResume);
        logWithLanguage(context, "sound_fiction_episode_play_info_track", bundle);
    }

    @Override
    public void trackSoundFictionPlayError(Context context, int comicId, int id, String errorMessage) {
        Bundle bundle = new Bundle(2);
        // error_message is stored as given, so a null message still creates the key with a null
        // value.
        bundle.putInt("cartoon", comicId);
        bundle.putInt("episode", id);
        bundle.putString("error_message", errorMessage);
        logWithLanguage(context, "sound_fiction_play_error",bundle);
    }

    @Override
    public void trackLogin(Context context, String type, int userId) {
        Bundle bundle = new Bundle(2);
        bundle.putString("type", type);
        // Login, logout and register build the same type and user-id bundle and differ only in
        // event name.
        bundle.putInt("1kxunID", userId);
        logWithLanguage(context, "login", bundle);
    }

    @Override
    public void trackLogout(Context context, String type, int userId) {
        Bundle bundle = new Bundle(2);
        bundle.putString("type", type);
        bundle.putInt("1kxunID", userId);
        logWithLanguage(context, "logout", bundle);
    }

    @Override
    public void trackRegister(Context context, String type, int userId) {
        Bundle bundle = new Bundle(2);
        bundle.putString("type", type);
        bundle.putInt("1kxunID", userId);
        logWithLanguage(context, "register", bundle);
    }

    @Override
    public void trackRankingChannel(Context context, int type) {
        Bundle bundle = new Bundle(1);
        bundle.putInt("type", type);
        logWithLanguage(context, "rank_type_click", bundle);
    }

    @Override
    public void trackRankingRanking(Context context, int type, int cartoonId) {
        Bundle bundle = new Bundle(2);
        bundle.putInt("type", type);
        bundle.putInt("cartoon", cartoonId);
        logWithLanguage(context, "rank_cartoon_click", bundle);
    }

    @Override
    public void trackRechargeStatus(Context context, int status) {
        Bundle bundle = new Bundle(1);
        // The status code is sent as the raw int the caller passes.
        bundle.putInt("status", status);
        logWithLanguage(context, "recharge_status", bundle);
    }

    @Override
    public void trackMyCenter(Context context, String type) {
        Bundle bundle = new Bundle(1);
        bundle.putString("type", type);
        logWithLanguage(context, "person_center_button_click", bundle);
    }

    @Override
    public void trackFacebookShareTrack(Context context, String page, String location, String mode, int comicId, int chapterId, String event, String errorMessage) {
        Bundle bundle = new Bundle(5);
        bundle.putString("page", page);
        bundle.putString("location", location);
        bundle.putString("content_type", mode);
        bundle.putInt("cartoon", comicId);
        // chapterId is widened to a long here, so in this event the episode value has long type,
        // while most other events store episode as an int.
        bundle.putLong("episode", chapterId);
        bundle.putString("event", event);
        // error_message is added only for a non-null, non-empty message. An event without an error
        // therefore has no such key, rather than an empty one.
        if (!TextUtils.isEmpty(errorMessage)) {
            bundle.putString("error_message", errorMessage);
        }
        logWithLanguage(context, "facebook_share_track", bundle);
    }

    @Override
    public void trackPictureSizeError(Context context, int comicId, int id, int imageWidth, int imageHeight, int position, String url) {
        Bundle bundle = new Bundle(6);
        bundle.putInt("cartoon", comicId);
        bundle.putInt("episode",id );
        // Only whether each dimension is zero is reported, not the sizes themselves. For example,
        // width 0 and height 1200 give width_is_zero true and height_is_zero false.
        bundle.putBoolean("width_is_zero", imageWidth == 0);
        bundle.putBoolean("height_is_zero", imageHeight == 0);
        bundle.putInt("index", position);
        bundle.putString("url", url);
        logWithLanguage(context, "read_comic_picture_size", bundle);
    }

    @Override
    public void trackRechargeFrom(Context context, final String from){
        Bundle bundle = new Bundle(1);
        bundle.putString("source", from);
        logWithLanguage(context, "recharge_source", bundle);
    }

    @Override
    public void trackRewardShow(Context context,int cartoonId) {
        Bundle bundle = new Bundle(1);
        bundle.putInt("cartoon", cartoonId);
        logWithLanguage(context, "reward_show", bundle);
    }

    @Override
    public void trackAd(Context context,String action,String placement_id) {
        Bundle bundle = new Bundle(2);
        bundle.putString("type", action);
        // ad_vendor is left out when placement_id is null or empty. trackGenericAd below puts it
        // unconditionally, null included.
        if (!TextUtils.isEmpty(placement_id)) {
            bundle.putString("ad_vendor", placement_id);
        }
        logWithLanguage(context, "ad_event", bundle);
    }

    @Override
    public void trackGenericAd(Context context, String eventName, String placement_id, String origin) {
        Bundle bundle = new Bundle(2);
        bundle.putString("type", eventName);
        bundle.putString("ad_vendor", placement_id);
        bundle.putString("event", origin);
        logWithLanguage(context, "generic_ad", bundle);
    }

    @Override
    public void trackComicPictureLoadError(Context context, String url, Throwable throwable) {
        Bundle bundle = new Bundle(3);
        bundle.putString("url", url);
        // A null throwable leaves out error_message. A throwable whose getMessage() returns null
        // still adds the key, with a null value.
        if (throwable != null) {
            bundle.putString("error_message", throwable.getMessage());
        }
        if (TextUtils.isEmpty(url)) {
            bundle.putString("url_type", "url_unknown");
        } else if (url.startsWith("http")) {
            bundle.putString("url_type", "url_net");
        } else {
            bundle.putString("url_type", "url_local");
        }
        logWithLanguage(context, "comic_picture_load_failed", bundle);
    }

    @Override
    public void trackPurchase(Context context, String itemId, String productName, final double amount, final String currency,
                              int userId, final String appOrderNo, final Long serverTimeStamp, final boolean autoPay) {
        // serverTimeStamp is a Long that putLong unboxes, so a null timestamp throws
        // NullPointerException before anything is logged. amount is sent as the double revenue,
        // with currency next to it.
        Bundle bundle = new Bundle(7);
        bundle.putString("id", itemId);
        bundle.putString("type", productName);
        bundle.putDouble("revenue", amount);
        bundle.putString("currency", currency);
        bundle.putInt("1kxunID", userId);
        bundle.putString("order_id", appOrderNo);
        bundle.putLong("purchase_time", serverTimeStamp);
        bundle.putBoolean("auto_purchase", autoPay);
        logWithLanguage(context, "purchase", bundle);
    }

    /**
     * Cache for getVersion. Its empty starting value makes the first call read
     * AppConfig.appVersion.
     */
    private String mCacheVersion = "";

    /**
     * Reads AppConfig.appVersion only while the cache is null or empty. If appVersion itself is
     * empty, the read repeats on every call. Once a non-empty value is cached, later changes to
     * appVersion are not picked up.
     */
    private String getVersion() {
        if (TextUtils.isEmpty(mCacheVersion)) {
            mCacheVersion = AppConfig.appVersion;
        }
        return mCacheVersion;
    }

    /**
     * Joins the status, the app identifier and the chapter index with underscores. For example,
     * status "start" and chapter 12 give start_<identifier>_12, so the start, end and downloading
     * reports for one chapter share the same suffix. The identifier is looked up from AppConfig on
     * every call, using the application context.
     */
    private String buildKey(final String status, int chapterIndex) {
        return status + "_" + AppConfig.getInstance(AppContext.getApplication()).getIdentifier() + "_" + chapterIndex;
    }

    /**
     * Unlike the track methods, the download reports take no context; they log through
     * AppContext.getApplication(). If this is the first event, the shared logger is created from
     * that application context.
     */
    public void reportDownloadStart(final String downloadType, final int chapterIndex) {
        Bundle bundle = new Bundle();
        bundle.putString("key", buildKey("start", chapterIndex));
        bundle.putString("download_type", downloadType);
        bundle.putInt("episode_id", chapterIndex);
        bundle.putString("version", getVersion());
        logWithLanguage(AppContext.getApplication(), "download_task_upload", bundle);
    }

    /**
     * result is a Long that putLong unboxes, so it must be non-null. The exception is sent as its
     * toString() text, or as the literal string "null" when absent, so the exception key is always
     * present.
     */
    public void reportDownloadEnd(final String downloadType, final int chapterIndex, final Long result, Throwable exception) {
        Bundle bundle = new Bundle();
        bundle.putString("key", buildKey("end", chapterIndex));
        bundle.putString("download_type", downloadType);
        bundle.putInt("episode_id", chapterIndex);
        bundle.putString("version", getVersion());
        bundle.putLong("downloadResult", result);
        bundle.putString("exception", exception == null ? "null" : exception.toString());
        logWithLanguage(AppContext.getApplication(), "download_task_upload", bundle);
    }

    /**
     * Carries the same key, download_type, episode_id, version and exception fields as the end
     * report, but no result. It is logged under its own event name rather than
     * download_task_upload.
     */
    public void reportDownloadingTask(final String downloadType, final int chapterIndex, Throwable exception) {
        Bundle bundle = new Bundle();
        bundle.putString("key", buildKey("downloading", chapterIndex));
        bundle.putString("download_type", downloadType);
        bundle.putInt("episode_id", chapterIndex);
        bundle.putString("version", getVersion());
        bundle.putString("exception", exception == null ? "null" : exception.toString());
        logWithLanguage(AppContext.getApplication(), "downloading_task_upload", bundle);
    }
}
