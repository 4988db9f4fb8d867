/*
 * Builds the app's server URLs as strings at call time by appending fixed paths to base values
 * from RequestCodes.getApiBaseUrl(), AppConfig.payWebBaseUrl or AppConfig.feedbackBaseUrl, so the
 * next call picks up a changed base. Several methods choose their path from the application
 * package name: the two comic package names always share one path, the fiction package gets
 * another, and any other package gets an empty string. Paths are joined without adding a slash, so
 * any separator must already end the base value.
 */
package com.sysato.comic.global;


import api.RequestCodes;
import com.blankj.utilcode.util.StringUtils;
import com.sysato.comic.base.constant.R;
import app.context.AppContext;

import java.util.Objects;

import app.auth.AppConfig;

public final class WebServiceConfigure {

    public static String pendingUrl;

    public static String pendingText;

    /**
     * Selects the remote configuration file by package name; an unrecognised package returns an
     * empty string rather than a URL.
     */
    public static String configurationUrl() {
        String packageName = AppContext.getApplication().getPackageName();
        // A null package name fails here with NullPointerException before reaching the switch,
        // where a null string would also throw.
        Objects.requireNonNull(packageName);
        String url = "";
        switch (packageName) {
            case "com.sysato.comic":
            case "com.sysato.comic.huawei":
                url = "https://settings.example/api/configurations/manga_android_configuration.json";
                break;
            case "com.book.fiction":
                url = "https://settings.example/api/configurations/novels_android_configuration.json";
                break;
        }
        return url;
    }

    public static String appConfigUrl() {
        // Adds the app id as a query parameter; since '?' is appended directly, the base URL must
        // not already contain a query string.
        return AppConfig.appConfigBaseUrl + "?app_id=" + AppConfig.appId;
    }

    public static String profilePath() {
        return RequestCodes.getApiBaseUrl() + "users/profile";
    }

    public static String picturesPath() {
        return RequestCodes.getApiBaseUrl() + "cartooncontent/getPictrues";
    }

    public static String commentsPath() {
        return RequestCodes.getApiBaseUrl() + "comment/getComments";
    }

    /**
     * For the fiction package this resolves to the same comment/getComments path as commentsPath,
     * while the comic packages use detail/getComments2.
     */
    public static String commentsV2Path() {
        String packageName = AppContext.getApplication().getPackageName();
        Objects.requireNonNull(packageName);
        String path = "";
        switch (packageName) {
            case "com.sysato.comic":
            case "com.sysato.comic.huawei":
                path = RequestCodes.getApiBaseUrl() + "detail/getComments2";
                break;
            case "com.book.fiction":
                path = RequestCodes.getApiBaseUrl() + "comment/getComments";
                break;
        }
        return path;
    }

    public static String detailPath() {
        String packageName = AppContext.getApplication().getPackageName();
        Objects.requireNonNull(packageName);
        String path = "";
        switch (packageName) {
            case "com.sysato.comic":
            case "com.sysato.comic.huawei":
                path = RequestCodes.getApiBaseUrl() + "cartoons/detail";
                break;
            case "com.book.fiction":
                path = RequestCodes.getApiBaseUrl() + "cartoon/detail";
                break;

        }
        return path;
    }

    /**
     * The comic packages map to fictioncontent/getContent and the fiction package to
     * cartoon/getContent; both go through the same API base URL.
     */
    public static String contentPath() {
        String packageName = AppContext.getApplication().getPackageName();
        Objects.requireNonNull(packageName);
        String path = "";
        switch (packageName) {
            case "com.sysato.comic":
            case "com.sysato.comic.huawei":
                path = RequestCodes.getApiBaseUrl() + "fictioncontent/getContent";
                break;
            case "com.book.fiction":
                path = RequestCodes.getApiBaseUrl() + "cartoon/getContent";
                break;
        }
        return path;
    }

    public static String soundFictionContentPath() {
        return RequestCodes.getApiBaseUrl() + "soundfictioncontent/getContent";
    }

    public static String replyToCommentPath() {
        return RequestCodes.getApiBaseUrl() + "comment/replyToComment";
    }

    public static String deleteCommentPath() {
        return RequestCodes.getApiBaseUrl() + "comment/deleteComment";
    }

    /**
     * Same per-package split as detailPath: comic packages use cartooncontent/like, fiction uses
     * cartoon/like, and other packages get an empty path.
     */
    public static String likePath() {
        String packageName = AppContext.getApplication().getPackageName();
        Objects.requireNonNull(packageName);
        String path = "";
        switch (packageName) {
            case "com.sysato.comic":
            case "com.sysato.comic.huawei":
                path = RequestCodes.getApiBaseUrl() + "cartooncontent/like";
                break;
            case "com.book.fiction":
                path = RequestCodes.getApiBaseUrl() + "cartoon/like";
                break;
        }
        return path;
    }

    /**
     * The three payment pages use payWebBaseUrl rather than the API base, so they follow that base
     * if it differs.
     */
    public static String buyAvvipPath() {
        return AppConfig.payWebBaseUrl + "buyavvip";
    }

    public static String buyVipPath() {
        return AppConfig.payWebBaseUrl + "buyvip";
    }

    public static String rechargeRicePath() {
        return AppConfig.payWebBaseUrl + "rechargerice";
    }

    public static String userReadCouponPath() {
        return RequestCodes.getApiBaseUrl() + "readCoupon/getUserReadCoupon";
    }

    public static String incomeExpensesPath() {
        return RequestCodes.getApiBaseUrl() + "incomeexpenses/pull";
    }

    public static String noticePath() {
        return RequestCodes.getApiBaseUrl() + "notice/getInformation";
    }

    public static String rankingPath() {
        return RequestCodes.getApiBaseUrl() + "ranking/getCartoonsById";
    }

    /**
     * Like commentsV2Path, this sends the comic packages to detail/ and the fiction package to
     * comment/.
     */
    public static String sendCommentPath() {
        String packageName = AppContext.getApplication().getPackageName();
        Objects.requireNonNull(packageName);
        String path = "";
        switch (packageName) {
            case "com.sysato.comic":
            case "com.sysato.comic.huawei":
                path = RequestCodes.getApiBaseUrl() + "detail/sendComment";
                break;
            case "com.book.fiction":
                path = RequestCodes.getApiBaseUrl() + "comment/sendComment";
                break;
        }
        return path;
    }

    /**
     * A null argument throws NullPointerException at the switch. The two named sources fill the
     * feedback string resource with the feedback base URL and the enum's value; the default
     * returns the bare base URL and is not reached with the two current constants.
     */
    public static String feedbackUrl(FeedbackFrom from) {
        switch (from) {
            case MY_MANGA:
                return StringUtils.getString(R.string.base_constant_all_feedback_url, AppConfig.feedbackBaseUrl,FeedbackFrom.MY_MANGA.value);
            case GO_TO_THE_TROUGH:
                return StringUtils.getString(R.string.base_constant_all_feedback_url, AppConfig.feedbackBaseUrl, FeedbackFrom.GO_TO_THE_TROUGH.value);
            default:
                return AppConfig.feedbackBaseUrl;
        }
    }

    public static String supportLanguagesPath() {
        return RequestCodes.getApiBaseUrl() + "cartoons/supportLanguages";
    }

    /**
     * Package split again: episodes under cartoons/ for the comic packages and cartoon/ for
     * fiction, empty otherwise.
     */
    public static String episodesPath() {
        String packageName = AppContext.getApplication().getPackageName();
        Objects.requireNonNull(packageName);
        String path = "";
        switch (packageName) {
            case "com.sysato.comic":
            case "com.sysato.comic.huawei":
                path = RequestCodes.getApiBaseUrl() + "cartoons/episodes";
                break;
            case "com.book.fiction":
                path = RequestCodes.getApiBaseUrl() + "cartoon/episodes";
                break;
        }
        return path;
    }

    public static String userPayForProductsPath() {
        return RequestCodes.getApiBaseUrl() + "buy/userPayForProducts";
    }

    public static String recommendPath() {
        return RequestCodes.getApiBaseUrl() + "cartoons/recommend";
    }

    /**
     * Both Google payment endpoints sit under payment/ on the API base, not on payWebBaseUrl.
     */
    public static String googleSubscriptionPath() {
        return RequestCodes.getApiBaseUrl() + "payment/googleSubscription";
    }

    public static String googlePlayPurchasePath() {
        return RequestCodes.getApiBaseUrl() + "payment/googlePlayPurchase";
    }

    public static String feedsPullPath() {
        return RequestCodes.getApiBaseUrl() + "feeds/pull";
    }

    public static String rewardSortPath() {
        return RequestCodes.getApiBaseUrl() + "reward/sortByType";
    }

    public static String commentLikePath() {
        return RequestCodes.getApiBaseUrl() + "comment/like";
    }

    /**
     * Identifies where a feedback request was opened from; value is the string placed into the
     * formatted feedback URL.
     */
    public enum FeedbackFrom{

        MY_MANGA("my_manga"), GO_TO_THE_TROUGH("go_to_the_trough");

        public String value;

        FeedbackFrom(String value) {
            this.value = value;
        }
    }
}
