package app.analytics;

import android.content.Context;

/**
 * One method per tracked user action. EventReporterImpl uses the Context to read the language and
 * build device fields. No method returns a result or reports a failed send, so callers cannot tell
 * whether an event went out.
 */
public interface EventReporter {
    void trackReadShare(Context context, int cartoonId, int episodeId, String contentType);

    void trackHomeGenderClick(Context context, String gender);

    void trackLogin(Context context, String type, int userId);

    void trackDetailGuessLike(Context context, String contentType, int cartoonId, String resultContentType, int resultCartoonId);

    void trackLogout(Context context, String type, int userId);

    void trackBookShelfRecommend(Context context, String featureName, String contentType, String resultContentType, int resultCartoonId);

    void trackReadBuyAll(Context context, int cartoonId, int episodeId, String contentType);

    /**
     * A null or empty adVendor sends the event without ad_vendor.
     */
    void trackAd(Context context, String type, String adVendor);

    /**
     * In EventReporterImpl, type is the event type and id is sent as the product key. userId goes
     * under 1kxunID. A null purchaseTime omits purchase_time, and a NaN or infinite revenue drops
     * the event.
     */
    void trackPurchase(Context context, String id, String type, double revenue, String currency, int userId, String orderId, Long purchaseTime, boolean autoPurchase);

    void trackDailyUpdateCompleteSet(Context context, int categoryId, int whichDay, int layoutStyle, int contentType, int cartoonId);

    void trackBookShelfGoAndSee(Context context, String featureName, String contentType);

    void trackReadFontSize(Context context, int fontSize, String contentType);

    void trackBookShelfLoginTips(Context context, String featureName, String contentType);

    void trackSpecialChannel(Context context, int channelId);

    /**
     * type becomes the event type, while the page is always "generic_ad".
     */
    void trackGenericAd(Context context, String type, String vendor, String event);

    void trackReadClose(Context context, int cartoonId, int episodeId, String contentType);

    void trackReadBottomLike(Context context, int cartoonId, int episodeId, String contentType);

    void trackReadPoints(Context context, int cartoonId, int episodeId, String contentType);

    void trackPictureSizeError(Context context, int cartoonId, int episodeId, int width, int height, int index, String url);

    void trackHomeMission(Context context);

    void trackSpecialGender(Context context, String gender);

    void trackReadLike(Context context, int cartoonId, int episodeId, String contentType);

    void trackReadGuessLike(Context context, String contentType, int cartoonId, int episodeId, String resultContentType, int resultCartoonId);

    void trackBookShelfContentType(Context context, String featureName, String contentType);

    void trackReadRecharge(Context context, int cartoonId, int episodeId, String contentType);

    void trackSpecialTag(Context context, int tagId);

    void trackReadAutoPay(Context context, int autoPay, int cartoonId, String contentType);

    void trackReadNextEpisode(Context context, int cartoonId, int episodeId, String contentType);

    void trackMyCenter(Context context, String type);

    void trackBookShelfKeepWatching(Context context, String featureName, String contentType, int cartoonId);

    /**
     * An episodeIndex of 0 or below omits episode_index.
     */
    void trackDetail(Context context, String type, String contentType, int cartoonId, int episodeIndex);

    void trackReadBatchBuy(Context context, int cartoonId, int episodeId, int amount, String contentType);

    void trackDailyUpdateSelectDay(Context context, int categoryId, int contentType, int whichDay);

    void trackReadUnlockByRice(Context context, int cartoonId, int episodeId, String contentType);

    void trackReadColor(Context context, String color, String contentType);

    void trackRegister(Context context, String type, int userId);

    void trackRechargeFrom(Context context, String from);

    void trackReadCommend(Context context, int cartoonId, int episodeId, String contentType);

    void trackReadTopShare(Context context, int cartoonId, int episodeId, String contentType);

    void trackSectionContentChange(Context context, int categoryId, int sectionId);

    void trackRechargeStatus(Context context, int status);

    void trackHomeCategory(Context context, int categoryId);

    /**
     * episodeId is sent as episode_id. A null errorMessage omits error_message.
     */
    void trackSoundFictionPlayError(Context context, int cartoonId, int episodeId, String errorMessage);

    void trackSpecialCartoon(Context context, int channelId, int tagId, int cartoonId);

    void trackSoundFictionPlayDuration(Context context, int cartoonId, long playDuration);

    /**
     * Argument order decides the keys: track_id, duration, played_secs, start_at, then play_type.
     */
    void trackSoundFictionPlayTrack(Context context, int trackId, int duration, int playedSecs, long startAt, int playType);

    void trackNavButtonClick(Context context, int navId, int categoryId, String navName);

    void trackReadBuyVip(Context context, int cartoonId, int episodeId, String contentType);

    void trackBookShelfPoint(Context context);

    void trackRanking(Context context, int rankingId, int cartoonId);

    void trackReadBuyByRice(Context context, int cartoonId, int episodeId, String contentType);

    /**
     * page and location are extra fields, not the event's page. An empty errorMessage is omitted.
     */
    void trackFacebookShare(Context context, String page, String location, String contentType, int cartoonId, int episodeId, String event, String errorMessage);

    /**
     * throwable may be null, in which case only the url is reported. Otherwise its message and
     * full stack are sent.
     */
    void trackComicPictureLoad(Context context, String url, Throwable throwable);

    void trackRankingChannel(Context context, int rankingId);

    void trackReadUnlockByAd(Context context, int cartoonId, int episodeId, String contentType);

    void trackHomeCartoonClick(Context context, int categoryId, int sectionId, String contentType, int cartoonId);

    void trackBookShelfFeature(Context context, String featureName);

    void trackReadBottomReward(Context context, int cartoonId, int episodeId, String contentType);

    void trackRewardShow(Context context, int cartoonId);

    void trackGenderGuideSelect(Context context, String gender);

    void trackReadPaging(Context context, int paging, String contentType);

    void trackBookShelfContentClick(Context context, String featureName, String contentType, int cartoonId);

    void trackDailyUpdatePicture(Context context, int categoryId, int whichDay, int layoutStyle, int contentType, int cartoonId);

    void trackReadPreviousEpisode(Context context, int cartoonId, int episodeId, String contentType);

    void trackDetailRecommendCartoon(Context context, String contentType, int cartoonId, String resultContentType, int resultCartoonId);

    // Events only some reporters send; the others take them and send nothing.
    default void trackComicPictureLoadError(Context context, String text, Throwable throwable) {
    }

    default void trackDailyUpdateComplete(Context context, int value1, int value2, int value3, int value4, int value5) {
    }

    default void trackEpisodeAction(Context context, int value1, int value2, String text) {
    }

    default void trackFacebookShareTrack(Context context, String text1, String text2, String text3, int value1, int value2, String text4, String text5) {
    }

    default void trackHomeDailyUpdatePicture(Context context, int value1, int value2, int value3, int value4, int value5) {
    }

    default void trackHomeDailyUpdateSelectWhichDay(Context context, int value1, int value2, int value3) {
    }

    default void trackHomeNavButtonClick(Context context, int value1, int value2, String text) {
    }

    default void trackHomeSectionContentChange(Context context, int value1, int value2) {
    }

    default void trackRankingRanking(Context context, int value1, int value2) {
    }

    default void trackRecommend(Context context, int value1, int value2, String text) {
    }
}
