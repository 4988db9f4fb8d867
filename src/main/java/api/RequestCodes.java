/*
 * Holds only constants and static getters; nothing here sends a request. The request codes are
 * distinct ints, so a callback that serves several fetches can branch on the code handed back with
 * its answer. Most getters return fixed strings, and getApiBaseUrl and getBaseUrl return the same
 * base. The non-final statics, the page base URLs and isDefaultTabEnabled, are state shared across
 * the whole process.
 */
package api;

/**
 * The app's API base URL, ad slots, content-provider authorities and the request codes that tell
 * the answers of WebTasks fetches apart (each fetch hands its code back with its result).
 */
public final class RequestCodes {
    /**
     * Fixed base of the API paths. getApiBaseUrl, getBaseUrl and the starting value of
     * pagedBaseUrl all come from it, so a change here moves all three unless pagedBaseUrl has been
     * reassigned.
     */
    private static final String API_BASE_URL = "https://app.comicreader.example/api/";

    /** Base URLs of paged lists, web pages, the app page and users' pages. */
    public static String pagedBaseUrl = API_BASE_URL;
    /**
     * These base URLs are mutable statics, not constants: code that reassigns one changes it for
     * every later reader in the process, and nothing here resets it.
     */
    public static String webBaseUrl = "https://web.comicreader.example/";
    public static String appPageUrl = "https://app.comicreader.example/app";
    public static String userPageBaseUrl = "https://app.comicreader.example/api/users/";

    /** The code of a fetch that gives none. */
    public static final int SUCCESS = 0;

    /**
     * The pending state shares 0 with SUCCESS and NAME_TYPE_INITIAL; these are separate value
     * sets, so a value only has meaning next to the field it came from.
     */
    public static final int IS_NEW_USER_PENDING = 0;
    public static final int NEW_USER = 1;
    public static final int IS_NEW_USER_DONE = 2;

    public static final int NAME_TYPE_INITIAL = 0;
    public static final int NAME_TYPE_LOGGED_IN = 1;

    /**
     * The three specific authorities each add a suffix to the base one; each is its own authority
     * string, not a path under the base.
     */
    public static final String authority = "com.sysato.comic.provider";
    public static final String COMIC_HISTORY_AUTHORITY = "com.sysato.comic.provider.history";
    public static final String DOWNLOAD_DETAIL_AUTHORITY = "com.sysato.comic.provider.downloaddetail";
    public static final String SYSTEM_MESSAGE_AUTHORITY = "com.sysato.comic.provider.systemmessage";

    /**
     * These are storage key names, not the stored values; a renamed key no longer finds what was
     * saved under the old one.
     */
    public static final String NEW_USER_RECOMMEND_KEY = "new_user_recommend";
    public static final String OVERLAY_IMAGE_KEY = "overlay_image";
    /** User setting: whether the channel tab shows its publish entry (set off once a user is no longer new). */
    public static final String CHANNEL_SHOW_PUBLISH = "channel_show_publish";

    /**
     * A static boolean, so it starts false and keeps whatever is set only for the life of the
     * process.
     */
    public static boolean isDefaultTabEnabled;

    /**
     * Request codes: each goes to a fetch and comes back with its answer. Together they fill 101
     * to 199 with no gaps or repeats, so a new code takes 200 or more; a duplicate would send one
     * answer down another request's branch.
     */
    public static final int ALSO_LIKES = 101;
    public static final int AUTO_SUBSCRIPTION = 102;
    public static final int AUTO_SUBSCRIPTION_STATUS = 103;
    public static final int BUY_EPISODE = 104;
    public static final int BUY_INFO = 105;
    public static final int CHANNEL_ORDERS = 106;
    public static final int CHANNEL_SUB_TAGS = 107;
    public static final int CHANNEL_TABS = 108;
    public static final int COMIC_DETAIL = 109;
    public static final int COMMENTS = 110;
    public static final int COMMENT_LIKE = 111;
    public static final int COMMENT_LIST_REQUEST = 112;
    public static final int COMMENT_POST_REQUEST = 113;
    public static final int COUPON_LIST = 114;
    public static final int DELETE_COMMENT = 115;
    public static final int DELETE_INFORMATION = 116;
    public static final int DETAIL_COMMENTS = 117;
    public static final int DETAIL_EPISODES = 118;
    public static final int DETAIL_REQUEST = 119;
    public static final int EPISODE_COMMENTS = 120;
    public static final int EPISODE_ERROR = 121;
    public static final int EPISODE_LIKE = 122;
    public static final int EPISODE_LIST = 123;
    public static final int EPISODE_UNLOCK = 124;
    public static final int ERROR_GET_FAVORITE_IDS = 125;
    public static final int FICTION_CONTENT = 126;
    public static final int FICTION_RECOMMEND = 127;
    public static final int GOOGLE_PURCHASE = 128;
    public static final int GOOGLE_SUBSCRIPTION = 129;
    public static final int INFORMATION = 130;
    public static final int INSERT_PICTURE = 131;
    public static final int LIKE = 132;
    public static final int LOAD_MORE_REQUEST = 133;
    public static final int MESSAGE_LIST = 134;
    public static final int MESSAGE_LIST_MORE = 135;
    public static final int NOTICE = 136;
    public static final int OTHER_MESSAGES = 137;
    public static final int OTHER_MESSAGES_BY_TYPE = 138;
    public static final int PAYMENT_ITEMS = 139;
    public static final int PAY_INFO = 140;
    public static final int PICTURES = 141;
    public static final int POST_COMMENT = 142;
    public static final int PROFILE_REQUEST = 143;
    public static final int PURCHASE_ITEMS = 144;
    public static final int RANKING_INDEX = 145;
    public static final int RANK_LOAD_MORE = 146;
    public static final int RANK_MORE = 147;
    public static final int RANK_REFRESH = 148;
    public static final int RANK_TYPES = 149;
    public static final int RECOMMEND = 150;
    public static final int REFRESH_REQUEST = 151;
    public static final int REFRESH_SESSION = 152;
    public static final int REQUEST_DETAIL = 153;
    public static final int REQUEST_FEEDBACK = 154;
    /**
     * These four hold the top values, 196 to 199, although they sit here; the codes are not in
     * declaration order, so check the numbers, not the positions, when picking a new one.
     */
    public static final int FEED_BACK_POST = 196;
    public static final int FEED_BACK_LIST = 197;
    public static final int GET_READ_COUPON_LIST = 198;
    public static final int OBTAIN_READ_COUPON = 199;
    public static final int REQUEST_MANGA_MESSAGE = 155;
    public static final int REQUEST_THIRD_PARTY_LOGIN = 156;
    public static final int REQUEST_USER_PROFILE = 157;
    public static final int REQUEST_WATCH_DATA = 158;
    public static final int REWARD = 159;
    public static final int REWARD_CARTOON = 160;
    public static final int SEARCH_POST = 161;
    public static final int SEND_COMMENT = 162;
    public static final int SHARE_CARTOON = 163;
    public static final int SORT_BY_TYPE = 164;
    public static final int SOURCE_REQUEST = 165;
    public static final int SPECIAL_CATEGORY = 166;
    public static final int SPECIAL_CHANNELS = 167;
    public static final int SPECIAL_CHANNELS_BY_CATEGORY = 168;
    public static final int SPECIAL_ORDERS = 169;
    public static final int SPLIT_DETAIL = 170;
    public static final int SPLIT_EPISODES = 171;
    public static final int SUBSCRIBE_CARTOON = 172;
    public static final int TOKEN_EXPIRED = 173;
    public static final int UPDATE_PROFILE = 174;
    public static final int UPDATE_PROFILE_CODE = 175;
    public static final int UPLOAD_AVATAR_CODE = 176;
    public static final int UPVOTE_COMMENT = 177;
    public static final int VERIFY_PURCHASE = 178;
    public static final int VIDEO_DETAIL = 179;
    public static final int VIDEO_INFO = 180;
    public static final int VIDEO_INFO_REQUEST = 181;
    public static final int VIDEO_URL = 182;
    public static final int WATCH_VIDEO = 183;
    /**
     * The lower-case names are still request codes in the same range (184 to 195).
     */
    public static final int commentRequestCode = 184;
    public static final int episodeList = 185;
    public static final int errorToastCode = 186;
    public static final int listCommentRequest = 187;
    public static final int listReplyRequest = 188;
    public static final int postCommentRequest = 189;
    public static final int postReplyRequest = 190;
    public static final int posterRequestCode = 191;
    public static final int recommendRequestCode = 192;
    public static final int requestEpisodes = 193;
    public static final int upvoteCommentRequest = 194;
    public static final int upvoteReplyRequest = 195;

    /**
     * Private and empty, so the class is never instantiated and everything is reached statically.
     */
    private RequestCodes() {
    }

    /**
     * Returns the constant, not pagedBaseUrl, so it is unaffected if that field is reassigned.
     */
    public static String getApiBaseUrl() {
        return API_BASE_URL;
    }

    /**
     * Reads the field from AppConfig on each call rather than keeping a copy, so a change there is
     * seen on the next call.
     */
    public static String getAppId() {
        return app.auth.AppConfig.appId;
    }

    public static String getBaseUrl() {
        return API_BASE_URL;
    }

    /** The code of a fetch whose answer no one tells apart. */
    public static int defaultCode() {
        // Returns 0, the same number as SUCCESS and the two 0 flags, so a default fetch comes back
        // as code 0.
        return SUCCESS;
    }

    /**
     * Returns false on every call; nothing here can turn it on.
     */
    public static boolean isTrackingDisabled() {
        return false;
    }

    public static String getSplashSlot() {
        return "splash";
    }

    public static String getBannerSlot() {
        return "banner";
    }

    public static String getInterstitialSlot() {
        return "interstitial";
    }

    public static String getRewardSlot() {
        return "reward";
    }

    public static String getNativeSlot() {
        return "native";
    }

    public static String getFeedSlot() {
        return "feed";
    }

    /** The splash slot's: WelcomeActivity keeps the splash's show time under it, App's return check reads it there. */
    public static String getAdKey() {
        // Delegates rather than repeating the string, so renaming the splash slot also moves the
        // key the splash's show time is kept under.
        return getSplashSlot();
    }

    /**
     * A different name from getNativeSlot and getReaderAdId, so the three native placements are
     * separate slots.
     */
    public static String getAdSlotId() {
        return "native_list";
    }

    public static String getReaderAdId() {
        return "native_reader";
    }

    public static String getAdAppId() {
        return "ad_app";
    }
}
