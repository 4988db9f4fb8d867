/*
 * Declares every analytics event the app can raise as a default method that takes a Context plus
 * the event's fields and returns nothing. Because each default is empty, a caller can fire any
 * event on any reporter without checking whether that reporter supports it. EventReporterImpl in
 * this package overrides every event above the comment that opens the second group, and none of
 * the events below it. Each of its overrides packs the arguments into a keyed map and uploads it
 * under a fixed page name and an event type.
 */
package app.analytics;

import android.content.Context;

/*
 * A reporter sends only the events its service takes: every event has a default that sends
 * nothing, and each reporter overrides the ones it sends.
 */
public interface EventReporter {
    /**
     * EventReporterImpl sends this under page "read" with type "share" and fields cartoon_id,
     * episode_id and content_type. The other read-page events below that take the same three
     * arguments send the same shape, each with its own type.
     */
    default void trackReadShare(Context context, int cartoonId, int episodeId, String contentType) {
    }

    /**
     * Sent by EventReporterImpl under page "home" with type "gender_click" and the gender string
     * as its only field.
     */
    default void trackHomeGenderClick(Context context, String gender) {
    }

    /**
     * Here the type argument is the event type itself rather than a field, and userId travels
     * under the key "1kxunID". trackLogout and trackRegister build the identical payload under
     * pages "logout" and "register".
     */
    default void trackLogin(Context context, String type, int userId) {
    }

    /**
     * Sent under page "detail" with type "guess_like". The result pair is stored as
     * result_content_type and result_cartoon_id, next to the viewed title's cartoon_id and
     * content_type.
     */
    default void trackDetailGuessLike(Context context, String contentType, int cartoonId, String resultContentType, int resultCartoonId) {
    }

    default void trackLogout(Context context, String type, int userId) {
    }

    /**
     * featureName is stored as feature_name. Every book-shelf event in the first group is sent
     * under page "book_shelf" with its own type.
     */
    default void trackBookShelfRecommend(Context context, String featureName, String contentType, String resultContentType, int resultCartoonId) {
    }

    default void trackReadBuyAll(Context context, int cartoonId, int episodeId, String contentType) {
    }

    /**
     * adVendor is left out of the payload when it is null or empty. Such a call still sends an
     * event under page "ad", whose type is the type argument.
     */
    default void trackAd(Context context, String type, String adVendor) {
    }

    /**
     * Unlike most events, the second argument, type, becomes the event type under page "purchase"
     * and is not a field. revenue must be finite: org.json rejects NaN and infinite numbers, and
     * EventReporterImpl then drops the whole event.
     */
    default void trackPurchase(Context context, String id, String type, double revenue, String currency, int userId, String orderId, Long purchaseTime, boolean autoPurchase) {
    }

    /**
     * contentType is an int here and in the other daily-update events, where most other events
     * take it as a String. It reaches the payload as a JSON number, not a string.
     */
    default void trackDailyUpdateCompleteSet(Context context, int categoryId, int whichDay, int layoutStyle, int contentType, int cartoonId) {
    }

    default void trackBookShelfGoAndSee(Context context, String featureName, String contentType) {
    }

    default void trackReadFontSize(Context context, int fontSize, String contentType) {
    }

    default void trackBookShelfLoginTips(Context context, String featureName, String contentType) {
    }

    default void trackSpecialChannel(Context context, int channelId) {
    }

    /**
     * type is the event type and the page is fixed to "generic_ad". vendor and event are the only
     * fields.
     */
    default void trackGenericAd(Context context, String type, String vendor, String event) {
    }

    default void trackReadClose(Context context, int cartoonId, int episodeId, String contentType) {
    }

    default void trackReadBottomLike(Context context, int cartoonId, int episodeId, String contentType) {
    }

    default void trackReadPoints(Context context, int cartoonId, int episodeId, String contentType) {
    }

    /**
     * Sent under page "read" with type "picture_size_error", carrying all six values (including
     * url and index) as fields.
     */
    default void trackPictureSizeError(Context context, int cartoonId, int episodeId, int width, int height, int index, String url) {
    }

    /**
     * Carries no fields. EventReporterImpl passes no map, so extra_data holds only the type
     * "mission" under page "home"; trackBookShelfPoint works the same way under "book_shelf".
     */
    default void trackHomeMission(Context context) {
    }

    default void trackSpecialGender(Context context, String gender) {
    }

    default void trackReadLike(Context context, int cartoonId, int episodeId, String contentType) {
    }

    default void trackReadGuessLike(Context context, String contentType, int cartoonId, int episodeId, String resultContentType, int resultCartoonId) {
    }

    default void trackBookShelfContentType(Context context, String featureName, String contentType) {
    }

    default void trackReadRecharge(Context context, int cartoonId, int episodeId, String contentType) {
    }

    default void trackSpecialTag(Context context, int tagId) {
    }

    /**
     * Sent without an episode_id. autoPay is an int, stored under auto_pay next to cartoon_id and
     * content_type.
     */
    default void trackReadAutoPay(Context context, int autoPay, int cartoonId, String contentType) {
    }

    default void trackReadNextEpisode(Context context, int cartoonId, int episodeId, String contentType) {
    }

    /**
     * type is the whole event: page "mycenter" with no other fields.
     */
    default void trackMyCenter(Context context, String type) {
    }

    default void trackBookShelfKeepWatching(Context context, String featureName, String contentType, int cartoonId) {
    }

    /**
     * episodeIndex is sent as episode_index only when it is above zero, so passing 0 or a negative
     * value leaves the key out.
     */
    default void trackDetail(Context context, String type, String contentType, int cartoonId, int episodeIndex) {
    }

    default void trackReadBatchBuy(Context context, int cartoonId, int episodeId, int amount, String contentType) {
    }

    default void trackDailyUpdateSelectDay(Context context, int categoryId, int contentType, int whichDay) {
    }

    default void trackReadUnlockByRice(Context context, int cartoonId, int episodeId, String contentType) {
    }

    default void trackReadColor(Context context, String color, String contentType) {
    }

    default void trackRegister(Context context, String type, int userId) {
    }

    /**
     * from is the single field under page "recharge" with type "from". trackRechargeStatus sends
     * its int under the same page with type "status".
     */
    default void trackRechargeFrom(Context context, String from) {
    }

    default void trackReadCommend(Context context, int cartoonId, int episodeId, String contentType) {
    }

    default void trackReadTopShare(Context context, int cartoonId, int episodeId, String contentType) {
    }

    default void trackSectionContentChange(Context context, int categoryId, int sectionId) {
    }

    default void trackRechargeStatus(Context context, int status) {
    }

    default void trackHomeCategory(Context context, int categoryId) {
    }

    /**
     * Sent under page "sound_fiction" with type "play_error". episodeId is stored as episode_id
     * and errorMessage as error_message.
     */
    default void trackSoundFictionPlayError(Context context, int cartoonId, int episodeId, String errorMessage) {
    }

    default void trackSpecialCartoon(Context context, int channelId, int tagId, int cartoonId) {
    }

    /**
     * playDuration is a long and keeps its full range in the payload as play_duration, next to
     * cartoon_id.
     */
    default void trackSoundFictionPlayDuration(Context context, int cartoonId, long playDuration) {
    }

    /**
     * Each argument maps in this order to track_id, duration, played_secs, start_at and play_type,
     * under page "sound_fiction". startAt is the only long.
     */
    default void trackSoundFictionPlayTrack(Context context, int trackId, int duration, int playedSecs, long startAt, int playType) {
    }

    /**
     * Sent under page "home" with type "navbutton_click". navName is stored as a string beside the
     * two ids.
     */
    default void trackNavButtonClick(Context context, int navId, int categoryId, String navName) {
    }

    default void trackReadBuyVip(Context context, int cartoonId, int episodeId, String contentType) {
    }

    default void trackBookShelfPoint(Context context) {
    }

    /**
     * Page and type are both "ranking". trackRankingChannel sends just the ranking id under the
     * same page with type "channel".
     */
    default void trackRanking(Context context, int rankingId, int cartoonId) {
    }

    default void trackReadBuyByRice(Context context, int cartoonId, int episodeId, String contentType) {
    }

    /**
     * page and location are ordinary fields here, separate from the outer page, which is fixed to
     * "facebook_share". errorMessage is included only when it is neither null nor empty.
     */
    default void trackFacebookShare(Context context, String page, String location, String contentType, int cartoonId, int episodeId, String event, String errorMessage) {
    }

    /**
     * throwable may be null, in which case only url is sent. Otherwise EventReporterImpl adds the
     * throwable's message and a numbered, semicolon-separated stack trace.
     */
    default void trackComicPictureLoad(Context context, String url, Throwable throwable) {
    }

    default void trackRankingChannel(Context context, int rankingId) {
    }

    default void trackReadUnlockByAd(Context context, int cartoonId, int episodeId, String contentType) {
    }

    default void trackHomeCartoonClick(Context context, int categoryId, int sectionId, String contentType, int cartoonId) {
    }

    default void trackBookShelfFeature(Context context, String featureName) {
    }

    default void trackReadBottomReward(Context context, int cartoonId, int episodeId, String contentType) {
    }

    default void trackRewardShow(Context context, int cartoonId) {
    }

    default void trackGenderGuideSelect(Context context, String gender) {
    }

    default void trackReadPaging(Context context, int paging, String contentType) {
    }

    default void trackBookShelfContentClick(Context context, String featureName, String contentType, int cartoonId) {
    }

    default void trackDailyUpdatePicture(Context context, int categoryId, int whichDay, int layoutStyle, int contentType, int cartoonId) {
    }

    default void trackReadPreviousEpisode(Context context, int cartoonId, int episodeId, String contentType) {
    }

    default void trackDetailRecommendCartoon(Context context, String contentType, int cartoonId, String resultContentType, int resultCartoonId) {
    }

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

    /**
     * Takes the same arguments as trackAd, but EventReporterImpl overrides only trackAd. Calls
     * made here upload nothing through that class.
     */
    default void trackAdEvent(Context context, String type, String vendor) {
    }

    default void trackAudioEpisodePlayInfo(Context context, int cartoonId, int userPlayDuration, int audioDuration, long episodeId, int playType) {
    }

    default void trackAudioPlayDuration(Context context, int episodeId, long duration) {
    }

    default void trackAudioPlayError(Context context, int cartoonId, int episodeId, String errorMessage) {
    }

    default void trackBookShelfContentTypeClick(Context context, String featureName, String cartoonType) {
    }

    default void trackBookShelfFeatureClick(Context context, String featureName) {
    }

    default void trackBookShelfGoAndSeeClick(Context context, String featureName, String cartoonType) {
    }

    default void trackBookShelfKeepWatchingClick(Context context, String featureName, String cartoonType, int cartoonId) {
    }

    default void trackBookShelfLoginTipsClick(Context context, String featureName, String cartoonType) {
    }

    default void trackBookShelfPointClick(Context context) {
    }

    default void trackBookShelfRecommendClick(Context context, String featureName, String cartoonType, String recommendCartoonType, int recommendCartoonId) {
    }

    default void trackCategoryCartoonClick(Context context, int type, int tag, int cartoonId) {
    }

    default void trackCategoryGenderClick(Context context, String gender) {
    }

    default void trackCategoryTagClick(Context context, int tag) {
    }

    default void trackCategoryTypeClick(Context context, int type) {
    }

    /**
     * Same argument types as trackComicPictureLoad, but only that method has an override in
     * EventReporterImpl, so calls here send nothing through it.
     */
    default void trackComicPictureLoadFailed(Context context, String path, Throwable throwable) {
    }

    default void trackComicPictureSize(Context context, int cartoonId, int episodeId, int widthIsZero, int heightIsZero, int index, String url) {
    }

    default void trackDailyUpdateCompleteSetClick(Context context, int category, int day, int layoutId, int updateTimes, int episodeNumber) {
    }

    default void trackDailyUpdateDaySelect(Context context, int category, int section, int day) {
    }

    default void trackDailyUpdatePictureClick(Context context, int category, int day, int layoutId, int updateTimes, int cartoonId) {
    }

    default void trackDetailButtonClick(Context context, String type, String contentType, int cartoonId, int episodeId) {
    }

    default void trackDetailGuessLikeClick(Context context, String featureName, int cartoonId, String recommendFeature, int recommendCartoonId) {
    }

    default void trackDetailGuessLikeEpisodeClick(Context context, String featureName, int cartoonId, int episodeId, String recommendFeature, int recommendCartoonId) {
    }

    default void trackDetailRecommendClick(Context context, String featureName, int cartoonId, String recommendFeature, int recommendCartoonId) {
    }

    /**
     * Same arguments as trackGenericAd, whose override in EventReporterImpl is the one that
     * uploads. This one stays the empty default there.
     */
    default void trackGenericAdEvent(Context context, String type, String vendor, String event) {
    }

    default void trackHomeCompleteSetClickOnDailyUpdate(Context context, int categoryType, int whichDay, int layoutStyle, int contentType, int cartoonId) {
    }

    default void trackHomeMissionClick(Context context) {
    }

    default void trackHomePictureClickOnDailyUpdate(Context context, int categoryType, int whichDay, int layoutStyle, int contentType, int cartoonId) {
    }

    default void trackHomeTypeClick(Context context, int category) {
    }

    default void trackPersonCenterButtonClick(Context context, String value) {
    }

    default void trackRankCartoonClick(Context context, int rankCategory, int cartoonId) {
    }

    default void trackRankTypeClick(Context context, int type) {
    }

    default void trackReadBatchBuyClick(Context context, int cartoonId, int episodeId, int batch, String cartoonType) {
    }

    default void trackReadBottomLikeClick(Context context, int cartoonId, int episodeId, String cartoonType) {
    }

    default void trackReadBottomRewardClick(Context context, int cartoonId, int episodeId, String cartoonType) {
    }

    default void trackReadBuyAllClick(Context context, int cartoonId, int episodeId, String cartoonType) {
    }

    default void trackReadBuyByRiceClick(Context context, int cartoonId, int episodeId, String cartoonType) {
    }

    default void trackReadBuyVipClick(Context context, int cartoonId, int episodeId, String cartoonType) {
    }

    default void trackReadClickTurnPage(Context context, int type, String cartoonType) {
    }

    default void trackReadColorSelected(Context context, String color, String cartoonType) {
    }

    default void trackReadCommentClick(Context context, int cartoonId, int episodeId, String cartoonType) {
    }

    default void trackReadFontSizeChanged(Context context, int size, String cartoonType) {
    }

    default void trackReadLikeClick(Context context, int cartoonId, int episodeId, String cartoonType) {
    }

    default void trackReadNextEpisodeClick(Context context, int cartoonId, int episodeId, String cartoonType) {
    }

    default void trackReadPayFailedClose(Context context, int cartoonId, int episodeId, String cartoonType) {
    }

    default void trackReadPayFailedRecharge(Context context, int cartoonId, int episodeId, String cartoonType) {
    }

    default void trackReadPointsFailed(Context context, int cartoonId, int episodeId, String cartoonType) {
    }

    default void trackReadPreviousEpisodeClick(Context context, int cartoonId, int episodeId, String cartoonType) {
    }

    default void trackReadShareClick(Context context, int cartoonId, int episodeId, String area) {
    }

    default void trackReadTopShareClick(Context context, int cartoonId, int episodeId, String cartoonType) {
    }

    default void trackReadUnlockByAdClick(Context context, int cartoonId, int episodeId, String cartoonType) {
    }

    default void trackReadUnlockByRiceClick(Context context, int cartoonId, int episodeId, String cartoonType) {
    }

    /**
     * Mirrors trackRechargeFrom, which is the one EventReporterImpl sends under page "recharge";
     * this one stays the empty default there.
     */
    default void trackRechargeSource(Context context, String source) {
    }
}
