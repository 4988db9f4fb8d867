/*
 * Builds the request and page URLs the app calls, each assembled on demand from base values in
 * RequestCodes, from string resources, or from fixed config hosts. Most getters append a path to
 * RequestCodes.getApiBaseUrl(), the account page getters append to userPageBaseUrl via
 * getUserApiUrl, and a few return absolute URLs. Getters that switch on the running package name
 * give the two comic packages and the fiction package different paths, and return an empty string
 * for any other package. Nothing is cached, so a changed base value shows up in the next URL
 * built.
 */
package api;

import app.util2.ResourceStrings;

import app.context.AppContext;

import com.bravovio.comic.base.constant.R;

public abstract class ApiUrls {
    /**
     * Public static with no initializer, so it stays null until code outside this class assigns
     * it; the same holds for sharedUrl.
     */
    public static String fallbackUrl;
    public static String sharedUrl;

    /**
     * Pairs each share target with the key that getTitleForType inserts into the web URL format.
     */
    public enum ShareType {
        MY_MANGA("my_manga"),
        GO_TO_THE_TROUGH("go_to_the_trough");

        /**
         * Set once by the constructor and read only through keyOf.
         */
        private String key;

        ShareType(String key) {
            this.key = key;
        }

        /**
         * Package-private static accessor; a null argument throws NullPointerException when
         * type.key is read.
         */
        static String keyOf(ShareType type) {
            return type.key;
        }
    }

    /**
     * Fills the paged_url_format resource with the paged base URL, then the page, then the total,
     * with the ints boxed as Integer objects; page 2 of 10 supplies 2 and then 10.
     */
    public static String formatRange(int page, int total) {
        return ResourceStrings.getString(R.string.paged_url_format, RequestCodes.pagedBaseUrl, Integer.valueOf(page), Integer.valueOf(total));
    }

    /**
     * Absolute URL on a fixed forum host that does not depend on RequestCodes, so changing the API
     * base does not move it.
     */
    public static String getAddBlackListUrl() {
        return "https://jp.forum.manga-app.example/api/forum/addBlackList";
    }

    /**
     * Returns a web URL: both constants fill the web_url_format resource with webBaseUrl and the
     * type's key, so MY_MANGA supplies "my_manga". A null type throws NullPointerException at the
     * switch, and no current constant reaches the default branch that returns the bare webBaseUrl.
     */
    public static String getTitleForType(ShareType type) {
        switch (type) {
            case MY_MANGA:
                return ResourceStrings.getString(R.string.web_url_format, RequestCodes.webBaseUrl, ShareType.keyOf(ShareType.MY_MANGA));
            case GO_TO_THE_TROUGH:
                return ResourceStrings.getString(R.string.web_url_format, RequestCodes.webBaseUrl, ShareType.keyOf(ShareType.GO_TO_THE_TROUGH));
            default:
                return RequestCodes.webBaseUrl;
        }
    }

    public static String getUrgeMoreUrl() {
        return RequestCodes.getApiBaseUrl() + "buy/urgeMore";
    }

    public static String getSortByTypeUrl() {
        return RequestCodes.getApiBaseUrl() + "reward/sortByType";
    }

    /**
     * The app id is appended as a query value without URL encoding, so it must already be fit to
     * place in a query string.
     */
    public static String getAppIdUrl() {
        return RequestCodes.appPageUrl + "?app_id=" + RequestCodes.getAppId();
    }

    /**
     * Reads userPageBaseUrl on every call, so the account page getters below pick up any change to
     * that field; like the API base, it needs a trailing slash before the page name is appended.
     */
    private static String getUserApiUrl() {
        return RequestCodes.userPageBaseUrl;
    }

    public static String getGiftBagCheckUrl() {
        return RequestCodes.getApiBaseUrl() + "users/getGiftBagCheck";
    }

    /**
     * The notice endpoints share the notice/ prefix: getNotice here, getInformation and
     * delInformation further down.
     */
    public static String getNoticeUrl() {
        return RequestCodes.getApiBaseUrl() + "notice/getNotice";
    }

    public static String getBuyInfoUrl() {
        return RequestCodes.getApiBaseUrl() + "buy/getBuyInfo";
    }

    public static String getRewardCartoonUrl() {
        return RequestCodes.getApiBaseUrl() + "detail/rewardCartoon";
    }

    public static String getUserReadCouponUrl() {
        return RequestCodes.getApiBaseUrl() + "readCoupon/getUserReadCoupon";
    }

    public static String getBuyWithCouponsUrl() {
        return RequestCodes.getApiBaseUrl() + "readCoupon/buyWithCoupons";
    }

    public static String getUserPayForProductsUrl() {
        return RequestCodes.getApiBaseUrl() + "buy/userPayForProducts";
    }

    public static String getIncomeExpensesPullUrl() {
        return RequestCodes.getApiBaseUrl() + "incomeexpenses/pull";
    }

    /**
     * Returns an empty string rather than null, so callers always get a non-null value they can
     * test with isEmpty.
     */
    public static String getBlankUrl() {
        return "";
    }

    public static String getCalendarListUrl() {
        return RequestCodes.getApiBaseUrl() + "calender/list";
    }

    public static String getDormeNixUpUrl() {
        return RequestCodes.getApiBaseUrl() + "dormenix/up";
    }

    public static String getConfigIndexUrl() {
        return RequestCodes.getApiBaseUrl() + "config/index";
    }

    /**
     * feeds/pull and feeds/unread share the feeds/ prefix and both read the API base at call time.
     */
    public static String getFeedsPullUrl() {
        return RequestCodes.getApiBaseUrl() + "feeds/pull";
    }

    public static String getFeedsUnreadUrl() {
        return RequestCodes.getApiBaseUrl() + "feeds/unread";
    }

    public static String getOthersLikeUrl() {
        return RequestCodes.getApiBaseUrl() + "cartoons/othersLike";
    }

    public static String getWatchTimeUrl() {
        return RequestCodes.getApiBaseUrl() + "mission/watchTime";
    }

    public static String getShareIndexUrl() {
        return RequestCodes.getApiBaseUrl() + "share/index";
    }

    // The following URLs depend on which app package is running; unknown packages get "".
    public static String getAppVersionUrl() {
        // Both comic packages share one version file, while the fiction package has its own; the
        // package name is read from the application on every call.
        String packagename = AppContext.getApplication().getPackageName();
        switch (packagename) {
            case "com.sysato.comic":
            case "com.sysato.comic.huawei":
                return "https://config.manga-app.example/api/configurations/cartoon_android_version.json";
            case "com.book.fiction":
                return "https://config.manga-app.example/api/configurations/novels_android_version.json";
            default:
                return "";
        }
    }

    public static String getFictionPreviewUrl() {
        return RequestCodes.getApiBaseUrl() + "fictioncontent/getPreview";
    }

    /**
     * Unlike the version and configuration URLs, each of the three known packages gets its own
     * forced-update file, including a separate one for the Huawei build.
     */
    public static String getForcedUpdateUrl() {
        String packagename = AppContext.getApplication().getPackageName();
        switch (packagename) {
            case "com.sysato.comic":
                return "https://config.manga-app.example/api/configurations/manga_android_forced_update.json";
            case "com.book.fiction":
                return "https://config.manga-app.example/api/configurations/manga_fiction_android_forced_update.json";
            case "com.sysato.comic.huawei":
                return "https://config.manga-app.example/api/configurations/manga_android_huawei_forced_update.json";
            default:
                return "";
        }
    }

    /**
     * Same package split as getAppVersionUrl: the two comic packages share one configuration file.
     */
    public static String getConfigurationUrl() {
        String packagename = AppContext.getApplication().getPackageName();
        switch (packagename) {
            case "com.sysato.comic":
            case "com.sysato.comic.huawei":
                return "https://config.manga-app.example/api/configurations/manga_android_configuration.json";
            case "com.book.fiction":
                return "https://config.manga-app.example/api/configurations/novels_android_configuration.json";
            default:
                return "";
        }
    }

    public static String getRecommendUrl() {
        return RequestCodes.getApiBaseUrl() + "cartoons/recommend";
    }

    public static String getAdEventUrl() {
        return RequestCodes.getApiBaseUrl() + "advertisement/upAdEvent";
    }

    public static String getDeleteCommentUrl() {
        return RequestCodes.getApiBaseUrl() + "comment/deleteComment";
    }

    public static String getDeleteInformationUrl() {
        return RequestCodes.getApiBaseUrl() + "notice/delInformation";
    }

    public static String getNewListUrl() {
        return RequestCodes.getApiBaseUrl() + "home/getNewList";
    }

    public static String getPosterListUrl() {
        return RequestCodes.getApiBaseUrl() + "home/getPosterList";
    }

    public static String getIndexCategoryChangeUrl() {
        return RequestCodes.getApiBaseUrl() + "home/getIndexCategoryChange";
    }

    public static String getLoadCartoonStatusUrl() {
        return RequestCodes.getApiBaseUrl() + "buy/loadCartoonStatus";
    }

    public static String getBuyAvVipUrl() {
        return getUserApiUrl() + "buyavvip";
    }

    public static String getBuyVipUrl() {
        return getUserApiUrl() + "buyvip";
    }

    public static String getMyTicketUrl() {
        return getUserApiUrl() + "myTicket";
    }

    /**
     * The query string is already part of the result, so any further parameter must be appended
     * with & rather than ?.
     */
    public static String getMyTicketByTypeUrl() {
        return getUserApiUrl() + "myticket?type=2";
    }

    public static String getPrivacyPolicyUrl() {
        return getUserApiUrl() + "privacypolicy";
    }

    public static String getClauseUrl() {
        return getUserApiUrl() + "clause";
    }

    public static String getRechargeRiceUrl() {
        return getUserApiUrl() + "rechargerice";
    }

    public static String getWelfareUrl() {
        return getUserApiUrl() + "welfare";
    }

    public static String getInvitationUrl() {
        return getUserApiUrl() + "invitation";
    }

    public static String getExpensesUrl() {
        return getUserApiUrl() + "expenses";
    }

    public static String getVideoInfoUrl() {
        return RequestCodes.getApiBaseUrl() + "cartoonvideo/videoInfo?video_id";
    }

    public static String getPicturesUrl() {
        return RequestCodes.getApiBaseUrl() + "cartooncontent/getPictrues";
    }

    /**
     * The comic packages like through cartooncontent/like and the fiction package through
     * cartoon/like; any other package gets an empty string, which a caller must check before
     * sending a request.
     */
    public static String getLikeUrl() {
        String packagename = AppContext.getApplication().getPackageName();
        switch (packagename) {
            case "com.sysato.comic":
            case "com.sysato.comic.huawei":
                return RequestCodes.getApiBaseUrl() + "cartooncontent/like";
            case "com.book.fiction":
                return RequestCodes.getApiBaseUrl() + "cartoon/like";
            default:
                return "";
        }
    }

    /**
     * The comic packages post comments under detail/, while the fiction package uses
     * comment/sendComment, under the same comment/ prefix as the reply and comment-like endpoints.
     */
    public static String getSendCommentUrl() {
        String app2 = AppContext.getApplication().getPackageName();
        switch (app2) {
            case "com.sysato.comic":
            case "com.sysato.comic.huawei":
                return RequestCodes.getApiBaseUrl() + "detail/sendComment";
            case "com.book.fiction":
                return RequestCodes.getApiBaseUrl() + "comment/sendComment";
            default:
                return "";
        }
    }

    public static String getPreviewUrl() {
        return RequestCodes.getApiBaseUrl() + "cartooncontent/getPreview";
    }

    public static String getWatchVideoUrl() {
        return RequestCodes.getApiBaseUrl() + "cartooncontent/watchVideo";
    }

    public static String getCircleUrl() {
        return RequestCodes.getApiBaseUrl() + "detail/circle";
    }

    public static String getPayInfoUrl() {
        return RequestCodes.getApiBaseUrl() + "buy/payInfo";
    }

    public static String getCommentReplyUrl() {
        return RequestCodes.getApiBaseUrl() + "comment/getCommentReply";
    }

    public static String getCommentsUrl() {
        return RequestCodes.getApiBaseUrl() + "comment/getComments";
    }

    public static String getFeedbackUrl() {
        return RequestCodes.getApiBaseUrl() + "feedback/getFeedback";
    }

    public static String getInsertPictureUrl() {
        return RequestCodes.getApiBaseUrl() + "cartooncontent/getInsertPicture";
    }

    public static String getInformationUrl() {
        return RequestCodes.getApiBaseUrl() + "notice/getInformation";
    }

    public static String getReplyToCommentUrl() {
        return RequestCodes.getApiBaseUrl() + "comment/replyToComment";
    }

    public static String getCommentLikeUrl() {
        return RequestCodes.getApiBaseUrl() + "comment/like";
    }

    public static String getFirstCommentRiceUrl() {
        return RequestCodes.getApiBaseUrl() + "comment/firstCommentGiveRice";
    }

    public static String getSoundFictionContentUrl() {
        return RequestCodes.getApiBaseUrl() + "soundfictioncontent/getContent";
    }

    /**
     * The comic packages get fictioncontent/getContent and the fiction package gets
     * cartoon/getContent, while getSoundFictionContentUrl returns the same path for every package.
     */
    public static String getContentUrl() {
        String packagename = AppContext.getApplication().getPackageName();
        switch (packagename) {
            case "com.sysato.comic":
            case "com.sysato.comic.huawei":
                return RequestCodes.getApiBaseUrl() + "fictioncontent/getContent";
            case "com.book.fiction":
                return RequestCodes.getApiBaseUrl() + "cartoon/getContent";
            default:
                return "";
        }
    }

    public static String getGooglePlayPurchaseUrl() {
        return RequestCodes.getApiBaseUrl() + "payment/googlePlayPurchase";
    }

    public static String getCommentByEpisodeUrl() {
        return RequestCodes.getApiBaseUrl() + "comment/getCommentByEpisodeId";
    }

    /**
     * The comic and fiction packages share payment/purchaseItems; only the Huawei comic package
     * gets the purchaseItemsForHuiWei endpoint.
     */
    public static String getPurchaseItemsUrl() {
        String app2 = AppContext.getApplication().getPackageName();
        switch (app2) {
            case "com.sysato.comic":
                return RequestCodes.getApiBaseUrl() + "payment/purchaseItems";
            case "com.book.fiction":
                return RequestCodes.getApiBaseUrl() + "payment/purchaseItems";
            case "com.sysato.comic.huawei":
                return RequestCodes.getApiBaseUrl() + "payment/purchaseItemsForHuiWei";
            default:
                return "";
        }
    }

    /**
     * Built on the user page base rather than the API base, unlike getGooglePlayPurchaseUrl and
     * getPurchaseItemsUrl.
     */
    public static String getPurchaseUrl() {
        return getUserApiUrl() + "pruchase";
    }

    public static String getGoogleSubscriptionUrl() {
        return RequestCodes.getApiBaseUrl() + "payment/googleSubscription";
    }

    /**
     * Setting and reading the automatic subscription status are separate endpoints under buy/;
     * autoSubscriptionUrl returns the one that reads it.
     */
    public static String getSetAutoSubscriptionStatusUrl() {
        return RequestCodes.getApiBaseUrl() + "buy/setStatusForAutomaticSubscription";
    }

    public static String autoSubscriptionUrl() {
        return RequestCodes.getApiBaseUrl() + "buy/getStatusForAutomaticSubscription";
    }

    public static String getProfileUrl() {
        return RequestCodes.getApiBaseUrl() + "users/profile";
    }

    /**
     * Same split as the other content getters: cartooncontent/ for the comic packages, cartoon/
     * for the fiction package.
     */
    public static String getAlsoLikesUrl() {
        String packagename = AppContext.getApplication().getPackageName();
        switch (packagename) {
            case "com.sysato.comic":
            case "com.sysato.comic.huawei":
                return RequestCodes.getApiBaseUrl() + "cartooncontent/alsoLikes";
            case "com.book.fiction":
                return RequestCodes.getApiBaseUrl() + "cartoon/alsoLikes";
            default:
                return "";
        }
    }

    /**
     * The comic packages use detail/getComments2, while the fiction package uses
     * comment/getComments, which is the same URL getCommentsUrl returns for every package.
     */
    public static String getDetailCommentsUrl() {
        String app2 = AppContext.getApplication().getPackageName();
        switch (app2) {
            case "com.sysato.comic":
            case "com.sysato.comic.huawei":
                return RequestCodes.getApiBaseUrl() + "detail/getComments2";
            case "com.book.fiction":
                return RequestCodes.getApiBaseUrl() + "comment/getComments";
            default:
                return "";
        }
    }

    public static String getEpisodesUrl() {
        String packagename = AppContext.getApplication().getPackageName();
        switch (packagename) {
            case "com.sysato.comic":
            case "com.sysato.comic.huawei":
                return RequestCodes.getApiBaseUrl() + "cartoons/episodes";
            case "com.book.fiction":
                return RequestCodes.getApiBaseUrl() + "cartoon/episodes";
            default:
                return "";
        }
    }

    /**
     * The comic packages use the plural cartoons/ prefix and the fiction package the singular
     * cartoon/; getEpisodesUrl follows the same split.
     */
    public static String getDetailUrl() {
        String packagename = AppContext.getApplication().getPackageName();
        switch (packagename) {
            case "com.sysato.comic":
            case "com.sysato.comic.huawei":
                return RequestCodes.getApiBaseUrl() + "cartoons/detail";
            case "com.book.fiction":
                return RequestCodes.getApiBaseUrl() + "cartoon/detail";
            default:
                return "";
        }
    }

    /**
     * For the fiction package the channel list comes from special/getCartoonsByTag, which pairs
     * with special/getTags in getSpecialChannelsByCategoryUrl.
     */
    public static String getSpecialChannelsUrl() {
        String app2 = AppContext.getApplication().getPackageName();
        switch (app2) {
            case "com.sysato.comic":
            case "com.sysato.comic.huawei":
                return RequestCodes.getApiBaseUrl() + "special/channels";
            case "com.book.fiction":
                return RequestCodes.getApiBaseUrl() + "special/getCartoonsByTag";
            default:
                return "";
        }
    }

    public static String getSpecialOrdersUrl() {
        return RequestCodes.getApiBaseUrl() + "special/orders";
    }

    /**
     * Mirrors getSpecialChannelsUrl: the comic packages list channels by category, and the fiction
     * package lists tags.
     */
    public static String getSpecialChannelsByCategoryUrl() {
        String app2 = AppContext.getApplication().getPackageName();
        switch (app2) {
            case "com.sysato.comic":
            case "com.sysato.comic.huawei":
                return RequestCodes.getApiBaseUrl() + "special/getChannelsByCategory";
            case "com.book.fiction":
                return RequestCodes.getApiBaseUrl() + "special/getTags";
            default:
                return "";
        }
    }

    public static String getSpecialCategoryUrl() {
        return RequestCodes.getApiBaseUrl() + "special/category";
    }

    public static String getSupportLanguagesUrl() {
        return RequestCodes.getApiBaseUrl() + "cartoons/supportLanguages";
    }

    /**
     * The ranking and language getters ignore the package name, so every build calls the same
     * paths.
     */
    public static String getRankingCartoonsByIdUrl() {
        return RequestCodes.getApiBaseUrl() + "ranking/getCartoonsById";
    }

    public static String getRankingIndexUrl() {
        return RequestCodes.getApiBaseUrl() + "ranking/index";
    }
}
