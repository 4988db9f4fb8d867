/*
 * Fans analytics calls out to a shared list of reporters and turns share dialog outcomes into
 * reporting events. The static block fills that list once, and most public methods walk it and
 * call one EventReporter method on each element. The download methods instead reach a single
 * FacebookEventTracker that defaultTracker picks. The share-result methods read the bundle that
 * buildSpmBundle or buildShareBundle wrote. The spm variants pass their nested bundle, with a
 * result key added, to SpmReporter.reportEvent. reportShareResult unpacks the share keys and
 * forwards them through trackFacebookShareTrack.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.comic.util2.SpmReporter;

/**
 * Forwards tracking events to every registered reporter and reports share dialog results.
 */
public abstract class ShareTrackerHub {
    /**
     * Every reporter registered here receives each forwarded call, in registration order. Only
     * register adds to the list, so every element is an EventReporter, which is what the casts in
     * the forwarding loops rely on. register holds this list's monitor while adding.
     */
    private static final List trackers = new ArrayList();

    static {
        // The trackers field sits above this block, so its list already exists when these calls
        // run; moving the block above the field would make register add to a null list. These
        // three calls also fix the delivery order of every forwarding loop: EventReporterImpl,
        // then FacebookEventTracker, then AnalyticsTracker.
        register(new EventReporterImpl());
        // defaultTracker finds this instance, so the download reports reach it without a new
        // tracker being created.
        register(new FacebookEventTracker());
        register(new AnalyticsTracker());
    }

    /**
     * Each forwarding method sends its arguments unchanged, and in the same order, to one
     * EventReporter method. Most carry that reporter method's name; a notify method's name
     * differs from it. Nothing catches exceptions here, so a reporter that throws stops delivery
     * to the reporters after it.
     */
    public static void trackGenericAd(Context context, String type, String vendor, String event) {
        // With the three reporters from the static block, one call here makes three trackGenericAd
        // calls, one per reporter, in list order.
        Iterator iterator = ShareTrackerHub.trackers.iterator();
        
        while(iterator.hasNext()) {
            ((EventReporter)iterator.next()).trackGenericAd(context, type, vendor, event);
        }
    }

    /**
     * Reads the page name and nested bundle that buildSpmBundle wrote and reports a success. For
     * example, spm_page "reader" gives the event "reader.dialog_fb_share_result.0". A null bundle,
     * or one without spm_page, gives "unknown.dialog_fb_share_result.0" with only result=success
     * in the reported bundle.
     */
    public static void reportFbShareSuccess(Bundle bundle) {
        // A null argument becomes an empty Bundle so the reads below need no null checks. Every
        // key then falls back to its default.
        Bundle args = bundle != null ? bundle : new Bundle();
        String page = args.getString("spm_page", "unknown");
        // The parameter is reused to hold the nested bundle. When that bundle is present, the
        // result key written below goes into the object the caller's bundle holds. A success call
        // after an error call on the same bundle therefore still carries the earlier
        // error_message.
        bundle = args.getBundle("spm_bundle");
        if(bundle == null) {
            bundle = new Bundle();
        }

        bundle.putString("result", "success");
        SpmReporter.reportEvent(page + ".dialog_fb_share_result.0", bundle);
    }

    /**
     * Maps a numeric content type to the name sent as content_type and to trackFacebookShareTrack:
     * 1 comic, 2 video, 3 fiction, 4 sound_fiction. Any other value gives unknown, including the 0
     * that Bundle.getInt returns for a missing key.
     */
    private static String cartoonTypeName(int type) {
         switch(type) {
            case 1: {
                return "comic";
            }
            case 2: {
                return "video";
            }
            case 3: {
                return "fiction";
            }
            case 4: {
                return "sound_fiction";
            }
            default: {
                return "unknown";
            }
        }
    }

    /**
     * This has the same shape as reportFbShareError, but the event is
     * "<page>.dialog_tiktok_share_result.0" and result is "error". A null errorMessage is stored as given.
     */
    public static void reportTiktokShareError(Bundle bundle, String errorMessage) {
        Bundle args = bundle != null ? bundle : new Bundle();
        String page = args.getString("spm_page", "unknown");

        bundle = args.getBundle("spm_bundle");
        if(bundle == null) {
            bundle = new Bundle();
        }

        bundle.putString("error_message", errorMessage);
        bundle.putString("result", "error");
        // Example: spm_page "detail" yields "detail.dialog_tiktok_share_result.0", carrying
        // error_message, result=error and whatever content_type, cartoon_id and from_spmid
        // buildSpmBundle placed in the nested bundle.
        SpmReporter.reportEvent(page + ".dialog_tiktok_share_result.0", bundle);
    }

    /**
     * Returns the first FacebookEventTracker in the list, so the download reports go to one
     * tracker rather than to every reporter. After the static block, that is the instance the
     * block registered second.
     */
    private static FacebookEventTracker defaultTracker() {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
        while(iterator.hasNext()) {
            Object tracker = iterator.next();
            // instanceof also matches subclasses, and the scan stops at the first match, so no
            // later matching instance in the list is ever returned.
            if((tracker instanceof FacebookEventTracker)) {
                return (FacebookEventTracker)tracker;
            }
        }

        // A tracker created here also joins the list, so it will receive every later forwarded call
        // as well.
        FacebookEventTracker created = new FacebookEventTracker();
        ShareTrackerHub.register(created);
        return created;
    }

    /**
     * Same steps as reportFbShareSuccess under the suffix ".dialog_tiktok_share_result.0". With
     * spm_page absent, the event is "unknown.dialog_tiktok_share_result.0".
     */
    public static void reportTiktokShareSuccess(Bundle bundle) {
        Bundle args = bundle != null ? bundle : new Bundle();
        String page = args.getString("spm_page", "unknown");
        bundle = args.getBundle("spm_bundle");
        if(bundle == null) {
            bundle = new Bundle();
        }

        bundle.putString("result", "success");
        SpmReporter.reportEvent(page + ".dialog_tiktok_share_result.0", bundle);
    }

    /**
     * gender is passed as the raw string; no normalization happens before the reporters see it.
     */
    public static void trackGenderGuideSelect(Context context, String gender) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
        
        while(iterator.hasNext()) {
           ((EventReporter)iterator.next()).trackGenderGuideSelect(context, gender);
        }
    }

    /**
     * Unlike the forwarding methods, this reaches only the single tracker that defaultTracker
     * returns, not every registered reporter.
     */
    public static void reportDownloadStart(String downloadType, int chapterIndex) {
        ShareTrackerHub.defaultTracker().reportDownloadStart(downloadType, chapterIndex);
    }

    /**
     * contentType is a String here, whereas trackDailyUpdateComplete and
     * trackHomeDailyUpdatePicture take an int contentType.
     */
    public static void trackHomeCartoonClick(Context context, int categoryId, int sectionId, String contentType, int cartoonId) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
        
        while(iterator.hasNext()) {
            ((EventReporter)iterator.next()).trackHomeCartoonClick(context, categoryId, sectionId, contentType, cartoonId);
        }
    }

    public static void trackHomeCategory(Context context, int categoryId) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
        
        while(iterator.hasNext()) {
            ((EventReporter)iterator.next()).trackHomeCategory(context, categoryId);
        }
    }

    /**
     * contentType is an int that goes to the reporters as given; cartoonTypeName is not applied to
     * it.
     */
    public static void trackDailyUpdateComplete(Context context, int categoryId, int whichDay, int layoutStyle, int contentType, int cartoonId) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
        
        while(iterator.hasNext()) {
                ((EventReporter)iterator.next()).trackDailyUpdateComplete(context, categoryId, whichDay, layoutStyle, contentType, cartoonId);
         }
    }

    public static void trackHomeDailyUpdatePicture(Context context, int categoryId, int whichDay, int layoutStyle, int contentType, int cartoonId) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
        
        while(iterator.hasNext()) {
            ((EventReporter)iterator.next()).trackHomeDailyUpdatePicture(context, categoryId, whichDay, layoutStyle, contentType, cartoonId);
        }
    }

    /**
     * The argument order here is layoutStyle then whichDay, the reverse of
     * trackDailyUpdateComplete, where whichDay comes before layoutStyle. Keep the slots aligned
     * when editing either method.
     */
    public static void trackHomeDailyUpdateSelectWhichDay(Context context, int categoryType, int layoutStyle, int whichDay) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();

        while(iterator.hasNext()) {
            ((EventReporter)iterator.next()).trackHomeDailyUpdateSelectWhichDay(context, categoryType, layoutStyle, whichDay);
        }
    }

    public static void trackHomeGenderClick(Context context, String gender) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
        
        while(iterator.hasNext()) {
            ((EventReporter)iterator.next()).trackHomeGenderClick(context, gender);
        }
    }

    public static void trackHomeSectionContentChange(Context context, int categoryId, int sectionId) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
        
        while(iterator.hasNext()) {
            ((EventReporter)iterator.next()).trackHomeSectionContentChange(context, categoryId, sectionId);
        }
    }

    public static void trackHomeMission(Context context) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
        
        while(iterator.hasNext()) {
            ((EventReporter)iterator.next()).trackHomeMission(context);
        }
    }

    public static void trackHomeNavButtonClick(Context context, int navId, int categoryId, String navName) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
        
        while(iterator.hasNext()) {
            ((EventReporter)iterator.next()).trackHomeNavButtonClick(context, navId, categoryId, navName);
        }
    }

    /**
     * trackLogin, trackLogout and trackRegister share the (type, userId) order, so a change to one
     * signature usually needs the same change in the other two.
     */
    public static void trackLogin(Context context, String type, int userId) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
        
        while(iterator.hasNext()) {
            ((EventReporter)iterator.next()).trackLogin(context, type, userId);
        }
    }

    public static void trackLogout(Context context, String type, int userId) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
        
        while(iterator.hasNext()) {
            ((EventReporter)iterator.next()).trackLogout(context, type, userId);
        }
    }

    /**
     * Unpacks a bundle from buildShareBundle, optionally with error_message added by
     * withErrorMessage, and forwards one share result to every reporter. A non-null bundle missing
     * a key gives null for page, location and errorMessage and 0 for the ints. A null bundle
     * instead gives "unknown" for page and location and "" for errorMessage. Example: cartoon_type
     * 3 and cartoon_id 12 send contentType "fiction" and cartoonId 12.
     */
    public static void reportShareResult(Context context, Bundle bundle, String result) {
        String page;
        String location;
        int cartoonType;
        int cartoonId;
        int episodeId;
        String errorMessage;
        if(bundle != null) {
            page = bundle.getString("share_fb_page");
            location = bundle.getString("share_fb_location");
            cartoonType = bundle.getInt("cartoon_type");
            cartoonId = bundle.getInt("cartoon_id");
            episodeId = bundle.getInt("episode_id");
            errorMessage = bundle.getString("error_message");
        } else {
            // These defaults apply only when no bundle is given; cartoonType 0 becomes unknown
            // through cartoonTypeName.
            cartoonType = 0;
            errorMessage = "";
            page = "unknown";
            location = "unknown";
            cartoonId = 0;
            episodeId = 0;
        }
        // result goes in its slot before errorMessage. The order of these arguments must match
        // trackFacebookShareTrack.
        ShareTrackerHub.trackFacebookShareTrack(context, page, location, ShareTrackerHub.cartoonTypeName(cartoonType), cartoonId, episodeId, result, errorMessage);
    }

    public static void trackMyCenter(Context context, String type) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
        
        while(iterator.hasNext()) {
            ((EventReporter)iterator.next()).trackMyCenter(context, type);
        }
    }

    /**
     * Reaches trackPurchase on each reporter, with all nine arguments in their given order. A
     * change to that method's parameters must be mirrored here, because this method's name does
     * not lead to it.
     */
    public static void notifyPurchase(Context context, String s, String s1, double d, String s2, int i, String s3, Long i1, boolean z) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
        
        while(iterator.hasNext()) {
            ((EventReporter)iterator.next()).trackPurchase(context, s, s1, d, s2, i, s3, i1, z);
        }
    }

    public static void trackRankingRanking(Context context, int rankingId, int cartoonId) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
        
        while(iterator.hasNext()) {
            ((EventReporter)iterator.next()).trackRankingRanking(context, rankingId, cartoonId);
        }
       }

    public static void trackRankingChannel(Context context, int rankingId) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
        
        while(iterator.hasNext()) {
            ((EventReporter)iterator.next()).trackRankingChannel(context, rankingId);
        }
    }

    /**
     * Reaches trackReadAutoPay on each reporter; searching for that reporter method by name finds
     * this caller only through the call inside the loop.
     */
    public static void notifySearch(Context context, int i, int i1, String s) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
        
        while(iterator.hasNext()) {
            ((EventReporter)iterator.next()).trackReadAutoPay(context, i, i1, s);
        }
    }

    /**
     * Reaches trackReadBatchBuy on each reporter, passing the three ints and the string in order.
     */
    public static void notifyDownload(Context context, int i, int i1, int i2, String s) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
        
        while(iterator.hasNext()) {
            ((EventReporter)iterator.next()).trackReadBatchBuy(context, i, i1, i2, s);
        }
    }

    /**
     * Reaches trackReadBuyAll on each reporter.
     */
    public static void notifyShelf(Context context, int i, int i1, String s) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
        
        while(iterator.hasNext()) {
            ((EventReporter)iterator.next()).trackReadBuyAll(context, i, i1, s);
        }
    }

    /**
     * Reaches trackReadBuyByRice on each reporter.
     */
    public static void notifyComment(Context context, int i, int i1, String s) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
        
        while(iterator.hasNext()) {
            ((EventReporter)iterator.next()).trackReadBuyByRice(context, i, i1, s);
        }
    }

    /**
     * Reaches trackReadBuyVip on each reporter.
     */
    public static void notifyFollow(Context context, int i, int i1, String s) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
        
        while(iterator.hasNext()) {
            ((EventReporter)iterator.next()).trackReadBuyVip(context, i, i1, s);
        }
    }

    /**
     * The reader settings methods trackReadPaging, trackReadColor and trackReadFontSize all put
     * contentType last, after the setting value.
     */
    public static void trackReadPaging(Context context, int paging, String contentType) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
        
        while(iterator.hasNext()) {
            ((EventReporter)iterator.next()).trackReadPaging(context, paging, contentType);
        }
    }

    /**
     * Reaches trackAd on each reporter, with the two strings in their given order.
     */
    public static void notifyImpression(Context context, String s, String s1) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
        
        while(iterator.hasNext()) {
            ((EventReporter)iterator.next()).trackAd(context, s, s1);
        }
    }

    public static void trackReadColor(Context context, String color, String contentType) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
        
        while(iterator.hasNext()) {
            ((EventReporter)iterator.next()).trackReadColor(context, color, contentType);
        }
    }

    /**
     * errorMessage goes through as given, with no default for null.
     */
    public static void trackSoundFictionPlayError(Context context, int cartoonId, int episodeId, String errorMessage) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
        
        while(iterator.hasNext()) {
            ((EventReporter)iterator.next()).trackSoundFictionPlayError(context, cartoonId, episodeId, errorMessage);
        }
    }

    /**
     * Reaches trackBookShelfKeepWatching, the same reporter method that notifyContinue calls with
     * the same arguments, so reporters cannot tell the two callers apart.
     */
    public static void notifyReport(Context context, String featureName, String contentType, int cartoonId) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
        
        while(iterator.hasNext()) {
            ((EventReporter)iterator.next()).trackBookShelfKeepWatching(context, featureName, contentType, cartoonId);
        }
    }

    public static void notifyEpisodeAction(Context context, int cartoonId, int episodeId, String contentType) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
        
        while(iterator.hasNext()) {
            ((EventReporter)iterator.next()).trackEpisodeAction(context, cartoonId, episodeId, contentType);
        }
    }

    /**
     * startAt is a long and the other values are ints; all pass through unchanged, with no unit
     * conversion here.
     */
    public static void trackSoundFictionPlayTrack(Context context, int trackId, int duration, int playedSecs, long startAt, int playType) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
        
        while(iterator.hasNext()) {
            ((EventReporter)iterator.next()).trackSoundFictionPlayTrack(context, trackId, duration, playedSecs, startAt, playType);
        }
    }

    public static void trackReadFontSize(Context context, int fontSize, String contentType) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
        
        while(iterator.hasNext()) {
            ((EventReporter)iterator.next()).trackReadFontSize(context, fontSize, contentType);
        }
    }

    /**
     * playDuration is a long here, while trackSoundFictionPlayTrack takes its durations as ints.
     */
    public static void trackSoundFictionPlayDuration(Context context, int cartoonId, long playDuration) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
        
        while(iterator.hasNext()) {
            ((EventReporter)iterator.next()).trackSoundFictionPlayDuration(context, cartoonId, playDuration);
        }
    }

    /**
     * Unlike trackDetailGuessLike, this carries an episodeId between cartoonId and the result
     * fields.
     */
    public static void trackReadGuessLike(Context context, String contentType, int cartoonId, int episodeId, String resultContentType, int resultCartoonId) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
        
        while(iterator.hasNext()) {
            ((EventReporter)iterator.next()).trackReadGuessLike(context, contentType, cartoonId, episodeId, resultContentType, resultCartoonId);
        }
    }

    public static void trackBookShelfContentClick(Context context, String featureName, String contentType, int cartoonId) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
        
        while(iterator.hasNext()) {
            ((EventReporter)iterator.next()).trackBookShelfContentClick(context, featureName, contentType, cartoonId);
        }
    }

    /**
     * Reaches trackBookShelfKeepWatching, as notifyReport does.
     */
    public static void notifyContinue(Context context, String featureName, String contentType, int cartoonId) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
        
        while(iterator.hasNext()) {
            ((EventReporter)iterator.next()).trackBookShelfKeepWatching(context, featureName, contentType, cartoonId);
        }
    }

    public static void trackReadLike(Context context, int cartoonId, int episodeId, String contentType) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
        
        while(iterator.hasNext()) {
            ((EventReporter)iterator.next()).trackReadLike(context, cartoonId, episodeId, contentType);
        }
    }

    public static void trackBookShelfContentType(Context context, String featureName, String contentType) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
        
        while(iterator.hasNext()) {
        	 ((EventReporter)iterator.next()).trackBookShelfContentType(context, featureName, contentType);
        }
    }

    public static void trackReadBottomLike(Context context, int cartoonId, int episodeId, String contentType) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
        
        while(iterator.hasNext()) {
            ((EventReporter)iterator.next()).trackReadBottomLike(context, cartoonId, episodeId, contentType);
        }
    }

    public static void trackBookShelfFeature(Context context, String featureName) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
        
        while(iterator.hasNext()) {
            ((EventReporter)iterator.next()).trackBookShelfFeature(context, featureName);
        }
    }

    public static void trackReadNextEpisode(Context context, int cartoonId, int episodeId, String contentType) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
        
        while(iterator.hasNext()) {
            ((EventReporter)iterator.next()).trackReadNextEpisode(context, cartoonId, episodeId, contentType);
        }
    }

    public static void trackBookShelfGoAndSee(Context context, String featureName, String contentType) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
        
        while(iterator.hasNext()) {
            ((EventReporter)iterator.next()).trackBookShelfGoAndSee(context, featureName, contentType);
        }
    }

    /**
     * Reaches trackReadClose on each reporter.
     */
    public static void notifyView(Context context, int i, int i1, String s) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
        
        while(iterator.hasNext()) {
            ((EventReporter)iterator.next()).trackReadClose(context, i, i1, s);
        }
    }

    public static void trackRecommend(Context context, int i, int i1, String s) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
        
        while(iterator.hasNext()) {
        ((EventReporter)iterator.next()).trackRecommend(context, i, i1, s);
        }
    }

    public static void trackBookShelfLoginTips(Context context, String featureName, String contentType) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
        
        while(iterator.hasNext()) {
            ((EventReporter)iterator.next()).trackBookShelfLoginTips(context, featureName, contentType);
        }
    }

    /**
     * Reaches trackReadPoints on each reporter.
     */
    public static void notifyExpose(Context context, int i, int i1, String s) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
        
        while(iterator.hasNext()) {
            ((EventReporter)iterator.next()).trackReadPoints(context, i, i1, s);
        }
    }

    /**
     * Reaches trackReadRecharge on each reporter.
     */
    public static void notifyScroll(Context context, int i, int i1, String s) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
        
        while(iterator.hasNext()) {
            ((EventReporter)iterator.next()).trackReadRecharge(context, i, i1, s);
        }
    }

    public static void trackBookShelfPoint(Context context) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
        
        while(iterator.hasNext()) {
            ((EventReporter)iterator.next()).trackBookShelfPoint(context);
        }
    }

    public static void trackReadPreviousEpisode(Context context, int cartoonId, int episodeId, String contentType) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
        
        while(iterator.hasNext()) {
            ((EventReporter)iterator.next()).trackReadPreviousEpisode(context, cartoonId, episodeId, contentType);
        }
    }

    /**
     * Two content pairs travel together: the shelf's featureName and contentType, then the
     * recommended item's type and id.
     */
    public static void trackBookShelfRecommend(Context context, String featureName, String contentType, String resultContentType, int resultCartoonId) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
        
        while(iterator.hasNext()) {
         ((EventReporter)iterator.next()).trackBookShelfRecommend(context, featureName, contentType, resultContentType, resultCartoonId);   
        }
    }

    public static void trackReadBottomReward(Context context, int cartoonId, int episodeId, String contentType) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
        
        while(iterator.hasNext()) {
            ((EventReporter)iterator.next()).trackReadBottomReward(context, cartoonId, episodeId, contentType);
        }
    }

    /**
     * Writes the five keys that reportShareResult reads back. error_message is not set here;
     * withErrorMessage can add it. A cartoonType outside 1 to 4, such as 9, is later reported as
     * unknown.
     */
    public static Bundle buildShareBundle(String page, String location, int cartoonType, int cartoonId, int episodeId) {
        Bundle bundle = new Bundle();
        bundle.putString("share_fb_page", page);
        bundle.putString("share_fb_location", location);
        bundle.putInt("cartoon_type", cartoonType);
        bundle.putInt("cartoon_id", cartoonId);
        bundle.putInt("episode_id", episodeId);
        return bundle;
    }

    /**
     * Reaches trackReadShare on each reporter.
     */
    public static void notifyCancel(Context context, int cartoonId, int episodeId, String contentType) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
        
        while(iterator.hasNext()) {
            ((EventReporter)iterator.next()).trackReadShare(context, cartoonId, episodeId, contentType);
        }
    }

    /**
     * Builds the argument the spm share-result methods expect: spm_page at the top level and the
     * content details nested under spm_bundle. For example, page "detail", cartoon 12 and type 1
     * give spm_page=detail and a nested bundle with content_type=comic and cartoon_id=12, plus
     * from_spmid.
     */
    public static Bundle buildSpmBundle(String page, int cartoon, int type, String fromSpmId) {
        Bundle bundle = new Bundle();
        bundle.putString("spm_page", page);
        bundle.putBundle("spm_bundle", buildContentBundle(cartoon, type, fromSpmId));
        return bundle;
    }

    /**
     * Reaches trackReadTopShare on each reporter.
     */
    public static void notifyTrigger(Context context, int cartoonId, int episodeId, String contentType) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
        
        while(iterator.hasNext()) {
            ((EventReporter)iterator.next()).trackReadTopShare(context, cartoonId, episodeId, contentType);
        }
    }

    /**
     * type -1 leaves content_type out entirely, while any other unrecognized type, such as 0, is
     * written as unknown. cartoon_id and from_spmid are always written, from_spmid even when it is
     * null.
     */
    private static Bundle buildContentBundle(int cartoon, int type, String fromSpmId) {
        Bundle bundle = new Bundle();
        if(type != -1) {
            bundle.putString("content_type", ShareTrackerHub.cartoonTypeName(type));
        }

        bundle.putInt("cartoon_id", cartoon);
        bundle.putString("from_spmid", fromSpmId);
        return bundle;
    }

    /**
     * Reaches trackReadUnlockByAd on each reporter.
     */
    public static void notifyDismiss(Context context, int i, int i1, String s) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
        
        while(iterator.hasNext()) {
            ((EventReporter)iterator.next()).trackReadUnlockByAd(context, i, i1, s);
        }
    }

    /**
     * The order is channelId, tagId, then cartoonId.
     */
    public static void trackSpecialCartoon(Context context, int channelId, int tagId, int cartoonId) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
      
        while(iterator.hasNext()) {
        ((EventReporter)iterator.next()).trackSpecialCartoon(context, channelId, tagId, cartoonId);
        }
    }

    /**
     * Reaches trackReadUnlockByRice on each reporter.
     */
    public static void notifyHide(Context context, int i, int i1, String s) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
        
        while(iterator.hasNext()) {
            ((EventReporter)iterator.next()).trackReadUnlockByRice(context, i, i1, s);
        }
    }

    public static void trackSpecialGender(Context context, String gender) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
        
        while(iterator.hasNext()) {
        	 ((EventReporter)iterator.next()).trackSpecialGender(context, gender); 
        }
    }

    /**
     * Reaches trackRechargeStatus on each reporter.
     */
    public static void notifyRefresh(Context context, int i) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
       
        while(iterator.hasNext()) {
            ((EventReporter)iterator.next()).trackRechargeStatus(context, i);
        }
    }

    public static void trackSpecialTag(Context context, int tagId) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
       
        while(iterator.hasNext()) {
            ((EventReporter)iterator.next()).trackSpecialTag(context, tagId);
        }
    }

    /**
     * Reaches trackRechargeFrom on each reporter.
     */
    public static void notifyInvite(Context context, String s) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
       
        while(iterator.hasNext()) {
            ((EventReporter)iterator.next()).trackRechargeFrom(context, s);
        }
    }

    public static void trackSpecialChannel(Context context, int channelId) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
       
        while(iterator.hasNext()) {
            ((EventReporter)iterator.next()).trackSpecialChannel(context, channelId);
        }
    }

    public static void trackRegister(Context context, String type, int userId) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
       
        while(iterator.hasNext()) {
            ((EventReporter)iterator.next()).trackRegister(context, type, userId);
        }
    }

    /**
     * Every reporter receives the same Throwable object, so a reporter that alters it affects the
     * reporters after it.
     */
    public static void trackComicPictureLoadError(Context context, String url, Throwable throwable) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
       
        while(iterator.hasNext()) {
            ((EventReporter)iterator.next()).trackComicPictureLoadError(context, url, throwable);
        }
    }

    /**
     * The only path by which reporters enter the list. It is private, so its only callers are the
     * static block and defaultTracker. Duplicates are not checked: a reporter added twice receives
     * each forwarded call twice.
     */
    private static void register(EventReporter eventReporter) {
        List list = ShareTrackerHub.trackers;
        synchronized(list) {
            list.add(eventReporter);
        }
    }

    /**
     * Seven values pass through in order. width and height come before index, so swapping any two
     * int slots still compiles.
     */
    public static void trackPictureSizeError(Context context, int cartoonId, int episodeId, int width, int height, int index, String url) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
      
        while(iterator.hasNext()) {
            ((EventReporter)iterator.next()).trackPictureSizeError(context, cartoonId, episodeId, width, height, index, url);
        }
    }

    public static void trackRewardShow(Context context, int cartoonId) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
      
        while(iterator.hasNext()) {
            ((EventReporter)iterator.next()).trackRewardShow(context, cartoonId);
        }
    }

    /**
     * Unlike trackReadGuessLike, there is no episodeId here.
     */
    public static void trackDetailGuessLike(Context context, String contentType, int cartoonId, String resultContentType, int resultCartoonId) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
      
        while(iterator.hasNext()) {
            ((EventReporter)iterator.next()).trackDetailGuessLike(context, contentType, cartoonId, resultContentType, resultCartoonId);
        }
    }

    /**
     * Puts error_message into the given bundle and returns that same object, or a new bundle when
     * given null, so the result can go straight to reportShareResult. A later call overwrites an
     * earlier message. A null message is stored as null and read back as null.
     */
    public static Bundle withErrorMessage(Bundle bundle, String errorMessage) {
        Bundle result = bundle != null ? bundle : new Bundle();
        result.putString("error_message", errorMessage);
        return result;
    }

    public static void trackDetail(Context context, String type, String contentType, int cartoonId, int episodeIndex) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
        
        while(iterator.hasNext()) {
            ((EventReporter)iterator.next()).trackDetail(context, type, contentType, cartoonId, episodeIndex);
        }
    }

    /**
     * The target of reportShareResult and also a direct entry point. With the three static-block
     * reporters, one call produces three trackFacebookShareTrack calls.
     */
    public static void trackFacebookShareTrack(Context context, String page, String location, String contentType, int cartoonId, int episodeId, String result, String errorMessage) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
        
        while(iterator.hasNext()) {
            ((EventReporter)iterator.next()).trackFacebookShareTrack(context, page, location, contentType, cartoonId, episodeId, result, errorMessage);
        }
    }

    public static void trackDetailRecommendCartoon(Context context, String contentType, int cartoonId, String resultContentType, int resultCartoonId) {
        Iterator iterator = ShareTrackerHub.trackers.iterator();
        
        while(iterator.hasNext()) {
            ((EventReporter)iterator.next()).trackDetailRecommendCartoon(context, contentType, cartoonId, resultContentType, resultCartoonId);
        }
    }

    /**
     * Adds error_message and result=error to the nested spm bundle and reports
     * "<page>.dialog_fb_share_result.0". With no bundle, the event goes out under page unknown
     * with only these two keys.
     */
    public static void reportFbShareError(Bundle bundle, String errorMessage) {
        Bundle args = bundle != null ? bundle : new Bundle();
        String page = args.getString("spm_page", "unknown");
        bundle = args.getBundle("spm_bundle");
        if(bundle == null) {
            bundle = new Bundle();
        }

        bundle.putString("error_message", errorMessage);
        bundle.putString("result", "error");
        SpmReporter.reportEvent(page + ".dialog_fb_share_result.0", bundle);
    }

    /**
     * Like reportDownloadStart, this reaches only the tracker that defaultTracker picks; the
     * throwable is passed on as given.
     */
    public static void reportDownloadingTask(String downloadType, int chapterIndex, Throwable throwable) {
        ShareTrackerHub.defaultTracker().reportDownloadingTask(downloadType, chapterIndex, throwable);
    }

    /**
     * Same steps as reportFbShareError under the suffix ".dialog_fb_story_share_result.0", so
     * story shares are reported as a separate event from ordinary shares.
     */
    public static void reportFbStoryShareError(Bundle bundle, String errorMessage) {
        Bundle args = bundle != null ? bundle : new Bundle();
        String page = args.getString("spm_page", "unknown");
        bundle = args.getBundle("spm_bundle");
        if(bundle == null) {
            bundle = new Bundle();
        }

        bundle.putString("error_message", errorMessage);
        bundle.putString("result", "error");
        SpmReporter.reportEvent(page + ".dialog_fb_story_share_result.0", bundle);
    }

    /**
     * time is a boxed Long handed on unchanged; only the one tracker from defaultTracker receives
     * it.
     */
    public static void reportDownloadEnd(String downloadType, int chapterIndex, Long time, Throwable throwable) {
        ShareTrackerHub.defaultTracker().reportDownloadEnd(downloadType, chapterIndex, time, throwable);
    }

    /**
     * Success counterpart of reportFbStoryShareError. For example, spm_page "reader" gives
     * "reader.dialog_fb_story_share_result.0" with result=success.
     */
    public static void reportFbStoryShareSuccess(Bundle bundle) {
        Bundle args = bundle != null ? bundle : new Bundle();
        String page = args.getString("spm_page", "unknown");
        bundle = args.getBundle("spm_bundle");
        if(bundle == null) {
            bundle = new Bundle();
        }

        bundle.putString("result", "success");
        SpmReporter.reportEvent(page + ".dialog_fb_story_share_result.0", bundle);
    }
}
