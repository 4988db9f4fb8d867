package com.sysato.comic.apps.player;

import app.account2.ProfileResponse;
import app.account2.UserSession;
import com.bravovio.ad.AdCallback;
import app.analytics.ShareTrackerHub;
import app.navigation.AppRouter;
import app.api3.VideoApi;
import app.billing.ReadBaseActivity;
import comic.callbacks.StatusCallback;
import app.comic.util2.LoadStateListener;
import app.comic.util2.Logger;
import app.comic.util2.PageEventListener;
import app.comic.util2.Refreshable;
import app.comic.util2.SpmReporter;
import app.comic.util2.ToggleListener;
import com.sysato.comic.configure.models.ApiConfiguration;
import app.data.model.SourceListResult;
import app.data.model.VideoInfoResult;
import detail.DetailPresenter;
import detail.DetailView;
import episodes.EpisodeListCallback;
import detail.EpisodeListView;
import app.dormenix.EpisodeCache;
import api.RequestCodes;
import extras.PageSource;
import app.player4.PlayerPreferences;
import app.player4.PlayerRegistry;
import app.player4.VideoPlayer;
import com.bravovio.script.ScriptCallback;
import app.share.ShareDialogHost;
import app.player2.BatteryMonitor;
import app.player2.PlayStatReporter;
import app.player.surface.SurfaceController;
import util.BrightnessUtil;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;
import com.blankj.utilcode.util.ToastUtils;
import com.flyco.tablayout.SlidingTabLayout;
import com.sysato.comic.layouts.CommentEditView;
import com.sysato.comic.layouts.EmptyLayoutView;
import com.sysato.comic.models.ComicDetailEpisodesResult;
import com.sysato.comic.models.ComicDetailResult;
import com.sysato.comic.video.R;
import com.bravovio.ad.AdListener;
import com.bravovio.ad.AdManager;
import com.bravovio.ad.BannerAdView;
import com.bravovio.ad.InterstitialAdView;
import com.bravovio.ad.MiniInterstitialAdView;
import com.bravovio.ad.video.AdCardView;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebResponse;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import android.content.pm.ActivityInfo;
import android.view.Gravity;
import android.view.ViewGroup;
import app.api2.EpisodeApi;
import com.sysato.comic.menu.MenuSheetDialog;
import episode.EpisodePickerFragment;
import com.blankj.utilcode.util.ScreenUtils;
import surface.PlayerView;
import app.comic.util2.TimeFormatUtils;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Handler;
import access.AccessChecker;
import ads.api.ApiIpEntranceResult;
import castmode.CastState;
import app.dormenix.ComicCache;
import app.dormenix.HistoryDb;
import app.home.model.CommentListResult;
import app.home.model.SimpleResult;
import app.track2.WatchTrackApi;
import app.comic.util2.GoodCommentUtils;
import com.bravovio.ad.AdPreCinemaView;
import com.bravovio.web.RequestResult;
import ads.api.BrandAdConfig;
import android.os.Message;
import com.bravovio.ad.AdCacheManager;
import com.bravovio.script.ScriptLoader;
import app.font.LanguageUtils;
import payinfo.PayInfoLoader;
import play.PlaySegment;
import app.settings.UserSettings;
import app.dormenix.FavoriteManager;
import android.provider.Settings;
import android.view.animation.AnimationUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import app.context.AppContext;
import app.dormenix.DormeNixSync;
import com.sysato.comic.menu.Menu2;
import keyboard.KeyboardUtils;
import app.auth.AppConfig;
import app.session.UserApi;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import danmaku.DanmakuController;
import danmaku.DanmakuSettings;
import danmakuview.DanmakuView;
import app.data.model.PlayRecord;
import app.episode.pay.PayButtonsHolder;
import app.player2.NetAnalysis;
import app.player2.PlaybackSettings;
import app.data.playrecord.PlayRecordRepository;
import com.sysato.comic.page.lifecycle.PageObserver;
import app.comic.util2.AnalyticsEvents;
import app.comic.util2.UserStateUtils;
import app.videohistory.HistoryRepository;
import android.util.DisplayMetrics;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.bravovio.thirdparty.ShareBundle;
import java.util.Locale;
import android.widget.PopupWindow;
import com.bravovio.script.ScriptResult;
import app.share.ShareRouter;
import app.comic.util2.KeyboardUtils2;
import androidx.fragment.app.DialogFragment;
import com.sysato.comic.layouts.dialog.DialogMessageConfirmView;
import com.sysato.comic.menu.MenuListener;
import java.util.EventListener;
import app.dormenix.FavoriteSyncTask;
import app.dialog4.CancelableDialogFragment;
import app.dialog4.StayLeaveView;
import analytics.ShowContentResultEvent;
import com.sysato.comic.layouts.dialog.DetailEditDialogFragment;
import com.sysato.comic.activity.RewardActivity;
import app.favorite.WatchHistoryRepository;
import kotlin.Unit;
import purchase.BuyEpisodeInfoResult;
import app.episode.pay.EpisodePayPanel;
import app.episode.pay.PayClickEvent;
import app.share.ShareApi;
import app.comic.util2.MessageSender;
import analytics.BuyEpisodeFailedEvent;
import analytics.BuyEpisodeSuccessEvent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import app.account.AccountApi;
import app.billing.OrderCache;
import app.home.model.CouponListResult;
import app.navigate.ContentTypeNames;
import com.bravovio.ad.BaseAdView;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import android.os.Parcelable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import fragments.FragmentFactory;
import app.storage.JsonBuilder;
import com.bravovio.web.ServiceError;
import java.util.Date;
import org.json.JSONObject;

/**
 * Screen that plays one episode, with tabs underneath and gesture control over the video. Network
 * replies reach it through detailCallback and playerCallback. Both drop or reject replies that no
 * longer match the current video or episode.
 */
public class PlayerActivity extends ReadBaseActivity implements VideoPlayer.Listener, EpisodeListCallback, DetailView,
        LoadStateListener, PageEventListener, StatusCallback, PageSource, ShareDialogHost, DanmakuController.Listener {
    private boolean controlsHidden = false;

    private Runnable resetPlayIconTask = new Runnable() {

        @Override
        public void run() {
            PlayerActivity.getPlayButton(PlayerActivity.this).setImageResource(R.drawable.ic_player_play);
        }
    };

    private AdCallback adapterCallback = new AdCallback() {
        @Override
        public void onLoaded() {
        }

        @Override
        public void onFailed(String error) {
        }
    };

    private boolean isAutoPlay = false;

    private Runnable adDismissTask = new Runnable() {
        @Override
        public void run() {
            if (PlayerActivity.getPlayerControl(PlayerActivity.this) != null) {
                PlayerActivity.getPlayerControl(PlayerActivity.this).releasePlayer(true);
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PlayerActivity.resetPlayerState(PlayerActivity.this);
            PlayerActivity.refreshDetailView(PlayerActivity.this);
            exitApp();
        }
    };

    private int currentTabIndex = 0;
    private boolean isBackPressed = false;
    public boolean autoPlay = true;
    public boolean autoNext = true;


    /**
     * Holds a list with two ints. Items may be null, and isEmpty treats null the same as an empty
     * list.
     */
    public static class ItemList {
        public ArrayList<EventLog> items;
        public int start;
        public int end;

        static boolean isEmpty(ItemList list) {
            return list.isEmpty();
        }

        /**
         * A null list counts as empty, the same as a list with no items.
         */
        private boolean isEmpty() {
            ArrayList list = items;
            return list == null || list.isEmpty();
        }

        private ItemList(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }

    private static ApiConfiguration cachedConfig;
    private static String[] cachedSiteKeys;
    private static SimpleDateFormat dateFormat;
    private static final String TAG = Logger.buildTag("PlayerActivity");
    /**
     * Read once when the class loads. A later change to the system setting is not picked up.
     */
    private static final int DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();
    /**
     * No core threads and a SynchronousQueue mean tasks are never queued. Each task runs at once
     * on an idle thread or a new one, and the thread count has no upper limit. Idle threads end
     * after 3 seconds.
     */
    private static ExecutorService executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 3L, TimeUnit.SECONDS,
            new SynchronousQueue());
    /**
     * Tab order is detail, episodes, comments, the order of the pages the tab adapter makes. Tab
     * indexes such as currentTabIndex rely on this order.
     */
    private static final int[] MENU_TITLE_IDS = new int[]{R.string.player_tab_detail,
            R.string.player_tab_episodes, R.string.player_tab_comments};
    private float touchStartX;
    private float touchStartY;
    private PlayerGestureFrameLayout gestureLayout;
    private float playbackSpeed;
    private FrameLayout videoContainer;
    private ConstraintLayout rootLayout;
    private int seekStartPosition;
    private long playStartTime;
    private FrameLayout loadingContainer;
    private int screenHeight;
    private int seekDelta;
    private int lastSeekPosition;
    private FrameLayout playerContainer;
    private int videoWidth;
    private int volumeStep;
    private int videoHeight;
    private EmptyLayoutView emptyLayout;
    private ShowChangeLayout changeLayout;
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    private long bufferStartTime;
    private View loadingView;
    private long bufferDuration;
    private View controlPanel;
    private int currentPosition;
    private View topBar;
    private SourceListResult sourceList;
    private TextView loadingText;
    private int duration;
    private ImageView backButton;
    private ImageView playButton;
    private boolean isPlaying;
    private ImageView nextButton;
    private ScriptResult currentRequest;
    private KeyguardManager.KeyguardLock keyguardLock;
    private ImageView lockButton;
    private boolean isLocked;
    private AudioManager audioManager;
    private ImageView fullscreenButton;
    private int bufferPercent;
    private ImageView shareButton;
    private ItemList currentSegment;
    private ImageView moreButton;
    private String[] siteNames;
    private int selectedSite;
    private TabPagerAdapter tabAdapter;
    private ImageView castButton;
    private int[] siteIds;
    private String definition;
    private DetailPresenter detailPresenter;
    private TextView qualityText;
    private HashMap siteUrls;
    private EpisodeListView episodeListView;
    private SeekBar progressBar;
    private int[] speedValues;
    private SlidingTabLayout tabLayout;
    private TextView currentTimeText;
    private int controlBarHeight;
    private ViewPager episodePager;
    private TextView totalTimeText;
    private int portraitHeight;
    private TextView titleView;
    private TextView speedText;
    private int landscapeHeight;
    private StatusCallback commentCallback;
    private ImageView coverImage;
    private int displayWidth;
    private Refreshable refreshable;
    private FrameLayout adContainer;
    private int displayHeight;
    private ToggleListener toggleListener;
    private InterstitialAdView interstitialAd;
    private long lastClickTime;
    private InterstitialAdView adSplash;
    private OrientationListener orientationListener;
    private MiniInterstitialAdView interstitialAd2;
    private int notchHeight;
    private BannerAdView bannerAd;
    private BatteryMonitor batteryMonitor;
    private AdCardView adView2;
    private boolean isPrepared;
    private int videoQuality;
    private android.text.TextWatcher commentWatcher;
    private boolean isCompleted;
    private int bufferedPosition;
    private RelativeLayout commentLayout;
    private boolean isSeeking;
    private int playedTime;
    private CommentEditView commentEditView;
    private boolean isBuffering;
    private boolean isResumed;
    private EditText commentInput;
    private boolean isError;
    private boolean hasAudioFocus;
    private LinearLayout commentBar;
    public boolean isFullScreen;
    private VideoPlayer player;
    private int keyboardHeight;
    public boolean isLandscape;
    private SurfaceController castController;
    private int commentCount;
    private View guideView;
    private boolean isGuideShown;
    private boolean isStarted;
    public int startPosition;
    private View bottomShade;
    private int maxVolume;
    public int screenWidth;
    private TextView adTitleView;
    private int originVolume;
    private TextView noticeView;
    private View brightnessPanel;
    private float brightness;
    private TextView seekText;
    private TextView brightnessText;
    private boolean isAdShown;
    private int hintLeftMargin;
    private TextView volumeText;
    private Animation fadeInAnim;
    private boolean castVisible;
    private Animation slideInAnim;
    private Animation fadeOutAnim;
    private Animation slideOutAnim;
    private PopupWindow playerPopup;
    private Animation topInAnim;
    private Drawable playDrawable;
    private AudioManager systemAudioManager;
    private Animation topOutAnim;
    protected boolean canPause;
    private Drawable pauseDrawable;
    private int touchSlop;
    protected boolean canResume;
    private boolean isHoldingSeek;
    private float lastTouchX;
    protected boolean allowRotation;
    private float lastTouchY;
    private WindowManager.LayoutParams windowParams;
    private ControlBarView controlBar;
    /**
     * The -1 starting values here mean "not set yet". Code below compares against -1 to tell a
     * missing value from a real one.
     */
    private int currentSourceIndex = -1;
    private boolean isErrorShown = false;
    protected int lastRequestCode = -1;
    private int currentEpisodeIndex = -1;
    private int unlockCount = -1;
    private int lastProgress = -1;
    private int lastError = -1;
    private int videoIndex = -1;
    private int lastRotation = -1;
    private int errorCount = 0;
    private boolean videoEnded = false;
    private boolean isRetrying = false;
    private boolean isFirstLoad = true;
    /**
     * A reply whose ids do not match the current screen is treated like a failed reply. In the
     * detail and video info branches it ends in the retry dialog.
     */
    private ResponseCallback detailCallback = new ResponseCallback() {
        @Override
        public void onResponse(WebResponse response) {
            if (RequestCodes.DETAIL_REQUEST == response.code) {
                PlayerActivity.onDetailLoaded(PlayerActivity.this);
                if (response.data != null) {
                    int id = response.extras.getInt("detail_id", -1);
                    // The extra defaults to -1 when absent, so a reply without an id is never
                    // taken as a match.
                    if (-1 != id && id == PlayerActivity.getComicId(PlayerActivity.this)) {
                        ComicDetailResult result = (ComicDetailResult) response.data;
                        if (result.isSuccess()) {
                            // A video id that is already set wins over the one in the detail.
                            if (PlayerActivity.getVideoId(PlayerActivity.this) == -1) {
                                PlayerActivity.setVideoId(PlayerActivity.this, result.data.videoId);
                            }
                            // An existing comicInfo is kept, so the episode lookup below uses its
                            // id, not the reply's.
                            if (comicInfo == null) {
                                comicInfo = result.data;
                            }
                            ComicDetailEpisodesResult.Episode episode = EpisodeCache.findByIndex(comicInfo.id,
                                    PlayerActivity.getEpisodeIndex2(PlayerActivity.this) + 1);
                            if (episode != null) {
                                PlayerActivity.handleScreenClick(PlayerActivity.this, episode.id, episode.index, true,
                                        false, false);
                            }
                            // Definition is 1 only when a token exists, the user is an audio VIP
                            // and the comic is vipOnly. Every other case gives 0.
                            PlayerPreferences.setDefinition(UserSession.hasAccessToken() && UserSession.isAudioVip()
                                    && comicInfo.vipOnly ? 1 : 0);
                            PlayerActivity.setHighDefinition(PlayerActivity.this, PlayerPreferences.getDefinition() == 1);

                            PlayerActivity.getSeekText(PlayerActivity.this).setText(
                                    PlayerActivity.isHighDefinition(PlayerActivity.this) ? R.string.definition_high
                                            : R.string.definition_standard);
                            // Only this path skips the retry dialog. No data, an id mismatch or an
                            // unsuccessful result all fall through to it.
                            return;
                        }
                    }
                }
                // Showing a dialog on a finishing activity is avoided here.
                if (!isFinishing()) {
                    showDialog("video_retry_detail_dialog_tag");
                }
            } else if (RequestCodes.VIDEO_INFO == response.code) {
                if (response.extras != null) {
                    int videoId = response.extras.getInt("extra_video_id", -1);
                    if ((-1 != videoId) && (videoId == PlayerActivity.getVideoId(PlayerActivity.this))
                            && response.data != null) {
                        VideoInfoResult result = (VideoInfoResult) response.data;
                        // A successful reply still ends in the retry dialog when the event handler
                        // is null.
                        if ("success".equals(result.status)
                                && PlayerActivity.getEventHandler(PlayerActivity.this) != null) {
                            if (result.data != null) {
                                PlayerActivity.setCurrentSource(PlayerActivity.this, result.data);
                                // The source is stored before the message is sent, so the handler
                                // sees the new value.
                                PlayerActivity.getEventHandler(PlayerActivity.this).sendEmptyMessage(1);
                                return;
                            }
                        }
                    }
                }
                if (!isFinishing()) {
                    showDialog("video_retry_detail_dialog_tag");
                }
            } else if (RequestCodes.VIDEO_URL == response.code) {
                if (response.extras != null) {
                    int videoId = response.extras.getInt("extra_video_id", -1);
                    int episodeId = response.extras.getInt("extra_episode_id", -1);
                    // Unlike the other branches, a mismatch here returns quietly with no dialog.
                    // An episode id of -1 means only the video id is compared.
                    if (PlayerActivity.getVideoId(PlayerActivity.this) != videoId
                            || (-1 != episodeId && PlayerActivity.getChapterIndex(PlayerActivity.this) != episodeId)) {
                        return;
                    }

                    if (response.data instanceof SourceListResult) {
                        SourceListResult result = (SourceListResult) response.data;
                        // A null or zero-length sources array counts as failure.
                        if (result.sources != null && result.sources.length > 0) {
                            if (PlayerActivity.getEventHandler(PlayerActivity.this) != null) {
                                PlayerActivity.getEventHandler(PlayerActivity.this).sendEmptyMessage(2);
                                if (comicInfo != null && getEpisodeList() != null) {
                                    VideoApi.requestEpisodes(comicInfo.id,
                                            findEpisodeByIndex(getEpisodeList(),
                                                    PlayerActivity.getChapterIndex(PlayerActivity.this) + 1).id,
                                            null);
                                }
                            }
                            // Recorded as success even when the event handler is null and no
                            // message was sent.
                            PlayerActivity.recordWatchProgressFor(PlayerActivity.this, "get_site", 1);
                            return;
                        }
                    }
                    // The episode position is counted from the end. With episodeCount 10 and
                    // episode id 2 the reported value is 7. This also runs when data is not a
                    // SourceListResult.
                    PlayStatReporter.reportEventSimple(PlayerActivity.this, PlayerActivity.getVideoId(PlayerActivity.this),
                            comicInfo.totalEpisodesCount - PlayerActivity.getChapterIndex(PlayerActivity.this) - 1, 0);
                    showDialog("get_video_url_error_dialog_tag");
                    PlayerActivity.recordWatchProgressFor(PlayerActivity.this, "get_site", 0);
                }
            } else if (RequestCodes.PROFILE_REQUEST == response.code) {
                // The message is toasted whether or not the profile was accepted.
                ProfileResponse data = (ProfileResponse) response.data;
                if (data.isSuccess() && data.data != null) {
                    UserSession.getInstance().setProfile(PlayerActivity.this, data.data);
                }
                if (!TextUtils.isEmpty(data.message)) {
                    ToastUtils.showShort(data.message);
                }
            }
        }
    };

    /**
     * Returns true only for a result that matches the current video, episode, site index and
     * definition. An episode id of -1 matches any episode. Any other result returns false and
     * changes nothing.
     */
    private ScriptCallback playerCallback = new ScriptCallback() {
        @Override
        public boolean onSegmentUrl(String url, Bundle bundle) {
            // This player asks for whole play scripts only, never for one segment's url.
            return false;
        }

        @Override
        public boolean onResult(ScriptResult request, Bundle bundle) {
            if (bundle == null) {
                return false;
            }
            int videoId = bundle.getInt("extra_video_id", -1);
            int episodeId = bundle.getInt("extra_episode_id", -1);
            int siteIndex = bundle.getInt("site_index", -1);
            // A result without the flag counts as high definition.
            boolean definition = bundle.getBoolean("definition", true);
            if (PlayerActivity.getVideoId(PlayerActivity.this) == videoId
                    && (episodeId == -1 || PlayerActivity.getChapterIndex(PlayerActivity.this) == episodeId)
                    && siteIndex == PlayerActivity.getSourceIndex(PlayerActivity.this)
                    && definition == PlayerActivity.isHighDefinition(PlayerActivity.this)) {
                // Cleared before either outcome, so both success and failure leave the flag off.
                PlayerActivity.setRequestingUrl(PlayerActivity.this, false);
                if (request != null) {
                    PlayerActivity.setPlayRequest(PlayerActivity.this, request);
                    PlayerActivity.playWithRequest(PlayerActivity.this, PlayerActivity.getSourceIndex(PlayerActivity.this),
                            request);
                    PlayerActivity.recordWatchProgressFor(PlayerActivity.this, "get_url", 1);
                } else {
                    // The failure is reported only when siteIndex falls inside the current source
                    // list. onPlayUrlFailed runs either way.
                    if (PlayerActivity.getSourceList(PlayerActivity.this) != null
                            && PlayerActivity.getSourceList(PlayerActivity.this).sources != null
                            && siteIndex < PlayerActivity.getSourceList(PlayerActivity.this).sources.length) {
                        SourceListResult.SourceInfo source = PlayerActivity.getSourceList(PlayerActivity.this).sources[siteIndex];
                        PlayStatReporter.reportEvent(PlayerActivity.this, PlayerActivity.getVideoId(PlayerActivity.this),
                                comicInfo.totalEpisodesCount - PlayerActivity.getChapterIndex(PlayerActivity.this) - 1, 0,
                                source.site, source.webAddress, ScriptLoader.getErrorMessage());
                    }
                    PlayerActivity.onPlayUrlFailed(PlayerActivity.this);
                    PlayerActivity.recordWatchProgressFor(PlayerActivity.this, "get_url", 0);
                }
                return true;
            }
            return false;
        }
    };

    private int clickCount = 0;
    private int offsetDiff = 0;
    private PlayerGestureFrameLayout.VideoGestureListener gestureListener = new PlayerGestureFrameLayout.VideoGestureListener() {

        @Override
        public void onSingleTap(MotionEvent e) {
            PlayerActivity.triggerViewUpdate(PlayerActivity.this);
        }

        @Override
        public void onDoubleTap2(MotionEvent e) {
            PlayerActivity.triggerSourceUpdate(PlayerActivity.this);
        }

        @Override
        public void onDown(MotionEvent e) {
            if (PlayerActivity.getAudioController(PlayerActivity.this) == null) {
                PlayerActivity.setAudioManager(PlayerActivity.this,
                        (AudioManager) getSystemService(Context.AUDIO_SERVICE));
            }
            PlayerActivity.setOrientationMode(PlayerActivity.this,
                    PlayerActivity.getAudioController(PlayerActivity.this).getStreamVolume(AudioManager.STREAM_MUSIC));
            PlayerActivity.setLastOrientation(PlayerActivity.this,
                    PlayerActivity.getAudioController(PlayerActivity.this).getStreamMaxVolume(AudioManager.STREAM_MUSIC));// 获取当前设置最大声音
            // Scales the 0..255 window brightness to 0..1. A window value of 51 gives 0.2.
            PlayerActivity.setSeekOffset(PlayerActivity.this, BrightnessUtil.getWindowBrightness(getWindow()) / 255f);
            PlayerActivity.setPlayedPosition(PlayerActivity.this, PlayerActivity.getCurrentPosition(PlayerActivity.this));
            PlayerActivity.setSeekTarget(PlayerActivity.this, PlayerActivity.getCurrentPosition(PlayerActivity.this));
        }

        @Override
        public void onBrightnessScroll(MotionEvent firstMove, MotionEvent deta2, float deta, float width) {
            if (PlayerActivity.isScreenLocked(PlayerActivity.this)) {
                return;
            }
            // Moving up lowers Y, so an upward drag raises the value. A drag across the full
            // layout height changes it by 1.0. With a height of 1000, a 250 px upward drag from
            // 0.4 gives 0.65.
            float brightness = (firstMove.getY() - deta2.getY())
                    / PlayerActivity.getGestureLayout(PlayerActivity.this).getHeight()
                    + PlayerActivity.getGestureStartValue(PlayerActivity.this);
            if (brightness < 0) {
                brightness = 0;
            } else if (brightness > 1) {
                brightness = 1;
            }
            PlayerActivity.applyBrightness(PlayerActivity.this, brightness);
            PlayerActivity.getChangeLayout(PlayerActivity.this).setProgress((int) (brightness * 100));
            // The off icon is shown only at exactly 0.
            if (brightness > 0) {
                PlayerActivity.getChangeLayout(PlayerActivity.this).setImageResource(R.drawable.ic_brightness);
            } else {
                PlayerActivity.getChangeLayout(PlayerActivity.this).setImageResource(R.drawable.ic_brightness_off);
            }
            PlayerActivity.getChangeLayout(PlayerActivity.this).showAndAutoHide();
        }

        @Override
        public void onVolumeScroll(MotionEvent firstMove, MotionEvent deta2, float deta, float width) {
            if (PlayerActivity.isScreenLocked(PlayerActivity.this)) {
                return;
            }
            // Integer division gives pixels per step. A height of 1200 and a count of 15 give 80,
            // so a 160 px upward drag adds 2.
            int rate = PlayerActivity.getGestureLayout(PlayerActivity.this).getHeight()
                    / lastRotation;

            // h is not clamped here and can fall below zero or past the count.
            int h = (int) (((firstMove.getY() - deta2.getY()) / rate) + PlayerActivity.getRetryCount(PlayerActivity.this));
            PlayerActivity.setSeekFraction(PlayerActivity.this, h);
            // h as a share of the count. With h 6 and a count of 15 this is 40.
            int percent = (int) (h / (float) lastRotation * 100);
            PlayerActivity.applyQuality(PlayerActivity.this, percent);
        }

        @Override
        public void onSeekScroll(MotionEvent firstMove, MotionEvent deta2, float deta, float width) {
            if (PlayerActivity.isScreenLocked(PlayerActivity.this)) {
                return;
            }
            int ac = PlayerActivity.getVolumeBeforeMute(PlayerActivity.this);
            // Seeking by swipe works only when this value is 2 or 3. Any other value ignores
            // horizontal drags.
            if (ac == 2 || ac == 3) {

                PlayerActivity.setFlowing(PlayerActivity.this, true);

                // A negative target means no seek has started in this gesture, so the start is
                // taken from the current offset.
                if (PlayerActivity.getSeekTarget(PlayerActivity.this) < 0) {
                    PlayerActivity.setSeekTarget(PlayerActivity.this, PlayerActivity.getCurrentPosition(PlayerActivity.this));
                    PlayerActivity.setSwitching(PlayerActivity.this, false);
                }
                // The passed delta is replaced by the total X travel since the first event.
                deta = deta2.getX() - firstMove.getX();
                // a swipe across the whole width moves the position by two minutes
                int updatePosition = (int) (PlayerActivity.getPlayedPosition(PlayerActivity.this)
                        + (deta / PlayerActivity.getGestureLayout(PlayerActivity.this).getWidth()) * 120000.0F);
                // The lower clamp runs first, so a buffered position of 0 or less still leaves a
                // negative result. Otherwise the result stays in 0 to buffered minus 1.
                if (updatePosition < 0) {
                    updatePosition = 0;
                }
                if (updatePosition >= PlayerActivity.getBufferedPosition(PlayerActivity.this)) {
                    updatePosition = PlayerActivity.getBufferedPosition(PlayerActivity.this) - 1;
                }
                PlayerActivity.applySiteIndex(PlayerActivity.this, updatePosition);
                PlayerActivity.setSeekTarget(PlayerActivity.this, updatePosition);
            }
        }

        // Ignored while locked, like the scroll handlers, so a locked screen keeps its controls as
        // they were.
        @Override
        public void onGestureEnd(MotionEvent event) {
            if (PlayerActivity.isScreenLocked(PlayerActivity.this)) {
                return;
            }
            PlayerActivity.setFlowing(PlayerActivity.this, false);
            PlayerActivity.applySiteIndex(PlayerActivity.this, PlayerActivity.getMaxVolume(PlayerActivity.this));

            // Restarts the hide timer, so controls shown during the gesture go away later.
            PlayerActivity.scheduleAutoHide(PlayerActivity.this);
        }
    };
    private boolean favorited = false;
    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            PlayerActivity.hideControls(PlayerActivity.this);
        }
    };
    private Runnable showControlsTask = new Runnable() {
        @Override
        public void run() {
            PlayerActivity.showControls(PlayerActivity.this);
        }
    };

    protected AdListener bannerListener = new AdListener() {
        @Override
        public void onAdReceived(int adViewType) {

        }

        @Override
        public void onAdShown(int i) {
            ShareTrackerHub.trackGenericAd(PlayerActivity.this, "banner", AdManager.getVendorKey(i), "show");
        }

        @Override
        public void onAdClosed(int adViewType) {

        }

        @Override
        public void onAdClicked(String url) {
            // The click is reported before the ad opens, with the same spm key for both.
            Bundle bundle = new Bundle();
            bundle.putInt("cartoon_id", cartoonId);
            bundle.putString("url", url);
            SpmReporter.reportEvent("player_videoad_action.0", bundle);
            AppRouter.openUrlWithSpmId(getApplicationContext(), url, SpmReporter.buildMainSpm("player_videoad_action.0"));
        }

        @Override
        public void onAdStateChanged(int adViewType, boolean opened) {

        }

        @Override
        public void onAdFailed(int adViewType, int error) {

        }
    };

    private Runnable autoAdTask = new Runnable() {
        @Override
        public void run() {
            PlayerActivity.refreshAd(PlayerActivity.this);
        }
    };

    private Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            PlayerActivity.updateControls(PlayerActivity.this, true);
        }
    };

    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    private Runnable networkErrorTask = new Runnable() {
        @Override
        public void run() {
            PlayerActivity.getErrorLayout(PlayerActivity.this).setVisibility(View.VISIBLE);
            PlayerActivity.getRetryButton(PlayerActivity.this).setVisibility(View.GONE);
            PlayerActivity.getErrorText(PlayerActivity.this).setText(R.string.player_network_error);
        }
    };

    private Runnable showErrorTask = new Runnable() {
        @Override
        public void run() {
            // A positive resource id wins over the text. With neither one, the task returns before
            // anything becomes visible.
            if (PlayerActivity.getErrorMessageId(PlayerActivity.this) > 0) {
                PlayerActivity.getErrorText(PlayerActivity.this).setText(PlayerActivity.getErrorMessageId(PlayerActivity.this));
            } else {
                if (PlayerActivity.getErrorMessage(PlayerActivity.this) == null) {
                    return;
                }
                PlayerActivity.getErrorText(PlayerActivity.this).setText(PlayerActivity.getErrorMessage(PlayerActivity.this));
            }
            PlayerActivity.getErrorLayout(PlayerActivity.this).setVisibility(View.VISIBLE);
            PlayerActivity.getRetryButton(PlayerActivity.this).setVisibility(View.VISIBLE);
            // The pre-roll view is shown only when enabled, present and not disabled.
            if (PlayerActivity.isPreRollEnabled(PlayerActivity.this)
                    && PlayerActivity.getPreRollAd(PlayerActivity.this) != null
                    && !PlayerActivity.isAdDisabled(PlayerActivity.this)) {
                PlayerActivity.getPreRollAd(PlayerActivity.this).showAd();
            }
        }
    };

    private Runnable hideErrorTask = new Runnable() {
        @Override
        public void run() {
            PlayerActivity.getErrorLayout(PlayerActivity.this).setVisibility(View.GONE);
            PlayerActivity.getRetryButton(PlayerActivity.this).setVisibility(View.GONE);
            // Hiding does not check the enabled flags, so a view shown earlier is always hidden
            // once it exists.
            if (PlayerActivity.getPreRollAd(PlayerActivity.this) != null) {
                PlayerActivity.getPreRollAd(PlayerActivity.this).setVisibility(View.GONE);
            }
        }
    };
    private static String[] configTags;
    private int lastPosition;
    private int lastHeight;
    private long lastTapTime;
    private TabPagerAdapter episodeAdapter;
    private AdCardView adCardView;
    private VideoPlayer.Listener playerListener;
    private RelativeLayout rootContainer;
    private boolean isLoading;
    public boolean autoPlayEnabled;
    public int pageNumber;
    public int count;
    private TextView speedDropdownText;
    private TextView qualityDropdownText;
    private int hintTopMargin;
    private TextView endTimeView;
    private boolean hasPendingAd;
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // A pending seek position of zero or more wins over the player's position, so the
            // label and bar follow the seek target during fast seeking instead of jumping back.
            int position = PlayerActivity.getSeekPosition(PlayerActivity.this) >= 0
                    ? PlayerActivity.getSeekPosition(PlayerActivity.this)
                    : PlayerActivity.getCurrentPosition(PlayerActivity.this);
            int duration = PlayerActivity.getDuration(PlayerActivity.this);
            long positionMs = position;
            PlayerActivity.getPositionText(PlayerActivity.this).setText(TimeFormatUtils.formatClock(positionMs));
            long durationMs = duration;
            PlayerActivity.getDurationView(PlayerActivity.this).setText(TimeFormatUtils.formatClock(durationMs));
            // The bar counts whole seconds, so sub-second remainders are dropped; a 95500 ms video
            // gives a max of 95.
            PlayerActivity.getProgressBar(PlayerActivity.this).setMax((int) (durationMs / 1000L));
            PlayerActivity.getProgressBar(PlayerActivity.this).setProgress((int) (positionMs / 1000L));
            // Secondary progress is in seconds like the main progress: the buffered percent of the
            // duration in ms, divided by 100 for the percent and by 1000 for seconds. With 50
            // percent buffered of 120000 ms that is 50 * 120000 / 100000 = 60.
            PlayerActivity.getProgressBar(PlayerActivity.this)
                    .setSecondaryProgress((int) (PlayerActivity.getBufferPercent(PlayerActivity.this) * duration / 100000L));
        }
    };
    /**
     * Shows the seek target time and its offset from where the seek started.
     */
    private Runnable adCountdownUpdater = new Runnable() {
        @Override
        public void run() {
            // A negative start position means no seek is in progress, so the hint is hidden.
            if (PlayerActivity.getSeekStartPosition(PlayerActivity.this) < 0) {
                PlayerActivity.getSeekHintLayout(PlayerActivity.this).setVisibility(View.GONE);
            } else {
                PlayerActivity.getSeekHintLayout(PlayerActivity.this).setVisibility(View.VISIBLE);
                PlayerActivity.getSeekHintTimeText(PlayerActivity.this)
                        .setText(TimeFormatUtils.formatClock(PlayerActivity.getSeekTarget(PlayerActivity.this)));
                // The bracketed value is the target minus the start, so seeking from 60000 ms to
                // 90000 ms shows 30000 ms formatted as a clock.
                PlayerActivity.getSeekHintDeltaText(PlayerActivity.this)
                        .setText(String.format("[%s]",
                        TimeFormatUtils.formatClock(PlayerActivity.getSeekTarget(PlayerActivity.this)
                                - PlayerActivity.getSeekStartPosition(PlayerActivity.this))));
            }
        }
    };
    private Runnable orientationUpdater = new Runnable() {
        @Override
        public void run() {
            PlayerActivity.getClockText(PlayerActivity.this).setText(PlayerActivity.formatCurrentTime(PlayerActivity.this));
            // Visibility changes only in the matching case: shown in landscape when status info
            // exists, hidden in portrait when it does not. In every other case it is left as it
            // was.
            if (PlayerActivity.getStatusInfo(PlayerActivity.this) != null) {
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    PlayerActivity.getStatusBar(PlayerActivity.this).setVisibility(View.VISIBLE);
                }
            } else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                PlayerActivity.getStatusBar(PlayerActivity.this).setVisibility(View.GONE);
            }
        }
    };
    private Runnable episodeCounterUpdater = new Runnable() {
        @Override
        public void run() {
            // The part count appears only for two or more URLs; the zero-based part index is shown
            // one-based, so the first of three parts shows as 1 of 3.
            if (PlayerActivity.getUrls(PlayerActivity.this) != null && PlayerActivity.getUrls(PlayerActivity.this).length > 1) {
                PlayerActivity.getPartCountView(PlayerActivity.this).setText(getString(R.string.player_part_count,
                        PlayerActivity.getCurrentIndex(PlayerActivity.this) + 1,
                        PlayerActivity.getUrls(PlayerActivity.this).length));
                PlayerActivity.getPartCountView(PlayerActivity.this).setVisibility(View.VISIBLE);
            } else {
                PlayerActivity.getPartCountView(PlayerActivity.this).setVisibility(View.GONE);
            }
        }
    };
    private View.OnClickListener lockToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (PlayerActivity.isControlsLocked(PlayerActivity.this)) {
                PlayerActivity.setControlsLocked(PlayerActivity.this, false);
                // Any running bar animation is cleared before visibility is forced, so the bar is
                // not left mid-animation.
                PlayerActivity.getTopBar(PlayerActivity.this).clearAnimation();
                PlayerActivity.getBottomBar(PlayerActivity.this).clearAnimation();
                PlayerActivity.getTopBar(PlayerActivity.this).setVisibility(View.VISIBLE);
                PlayerActivity.getBottomBar(PlayerActivity.this).setVisibility(View.VISIBLE);
                // States 2 and 3 are the playing and paused states the play/pause listener toggles
                // between; only in those states are the controls hidden automatically.
                if (PlayerActivity.getPlayState(PlayerActivity.this) != 2 && PlayerActivity.getPlayState(PlayerActivity.this) != 3) {
                    PlayerActivity.cancelAutoHide(PlayerActivity.this);
                } else {
                    // The hide task is removed before reposting so only one pending hide runs,
                    // 3000 ms after unlocking.
                    handler.removeCallbacks(PlayerActivity.getHideControlsTask(PlayerActivity.this));
                    handler.postDelayed(PlayerActivity.getHideControlsTask(PlayerActivity.this), 3000L);
                }
                // The icon and the left margin both switch with the lock state.
                PlayerActivity.getLockButton(PlayerActivity.this).setImageResource(R.drawable.ic_player_unlock);
                ((ConstraintLayout.LayoutParams) PlayerActivity.getLockButton(PlayerActivity.this).getLayoutParams()).leftMargin =
                        PlayerActivity.getUnlockedMargin(PlayerActivity.this);
                ToastUtils.showShort(getString(R.string.player_unlocked));
            } else {
                PlayerActivity.setControlsLocked(PlayerActivity.this, true);
                PlayerActivity.getTopBar(PlayerActivity.this).clearAnimation();
                PlayerActivity.getBottomBar(PlayerActivity.this).clearAnimation();
                PlayerActivity.getTopBar(PlayerActivity.this).setVisibility(View.GONE);
                PlayerActivity.getBottomBar(PlayerActivity.this).setVisibility(View.GONE);
                if (PlayerActivity.getPlayState(PlayerActivity.this) != 2 && PlayerActivity.getPlayState(PlayerActivity.this) != 3) {
                    handler.removeCallbacks(PlayerActivity.getHideControlsTask(PlayerActivity.this));
                } else {
                    PlayerActivity.scheduleAutoHide(PlayerActivity.this);
                }
                PlayerActivity.getLockButton(PlayerActivity.this).setImageResource(R.drawable.ic_player_lock);
                ((ConstraintLayout.LayoutParams) PlayerActivity.getLockButton(PlayerActivity.this).getLayoutParams()).leftMargin =
                        PlayerActivity.getLockedMargin(PlayerActivity.this);
                ToastUtils.showShort(getString(R.string.player_locked));
            }
        }
    };
    private int replayCount = 0;
    private boolean waitingForHide = false;
    private Animation.AnimationListener controlsAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
            // Animations are told apart by identity. Visibility changes only when an animation
            // ends, so a bar keeps its old state while it animates.
            if (animation == PlayerActivity.getShowTopAnim(PlayerActivity.this)) {
                PlayerActivity.getTopBar(PlayerActivity.this).setVisibility(View.VISIBLE);
            } else if (animation == PlayerActivity.getHideTopAnim(PlayerActivity.this)) {
                PlayerActivity.getTopBar(PlayerActivity.this).setVisibility(View.GONE);
            } else if (animation == PlayerActivity.getBottomShowAnimation(PlayerActivity.this)) {
                PlayerActivity.getBottomBar(PlayerActivity.this).setVisibility(View.VISIBLE);
            } else if (animation == PlayerActivity.getBottomHideAnimation(PlayerActivity.this)) {
                PlayerActivity.getBottomBar(PlayerActivity.this).setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    };
    private Runnable advanceRunnable = new Runnable() {
        @Override
        public void run() {
            PlayerActivity.updatePlayStateViews(PlayerActivity.this);
            PlayerActivity.cancelAutoHide(PlayerActivity.this);
        }
    };
    private Runnable hideControlsTask2 = new Runnable() {
        @Override
        public void run() {
            PlayerActivity.hideControls(PlayerActivity.this);
        }
    };
    /**
     * Pauses a playing video or resumes a paused one.
     */
    private View.OnClickListener speedToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (PlayerActivity.getPlayState(PlayerActivity.this) == 2) {
                PlayerActivity.setPauseSource(PlayerActivity.this, 1);
                PlayerActivity.pausePlayback(PlayerActivity.this);
                PlayerActivity.updatePlayStateViews(PlayerActivity.this);
                PlayerActivity.stopReadTimer(PlayerActivity.this);
            } else if (PlayerActivity.getPlayState(PlayerActivity.this) == 3) {
                // Resuming from this button turns auto-play back on.
                PlayerActivity.setAutoPlay(PlayerActivity.this, true);
                PlayerActivity.setResumeSource(PlayerActivity.this, 1);
                PlayerActivity.resumePlayback(PlayerActivity.this);
                PlayerActivity.updatePlayStateViews(PlayerActivity.this);
            }
        }
    };
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PlayerActivity.exitPlayer(PlayerActivity.this);
        }
    };
    private View.OnClickListener fullscreenListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PlayerActivity.toggleFullscreen(PlayerActivity.this);
        }
    };
    private Runnable resetIconTask = new Runnable() {
        @Override
        public void run() {
            PlayerActivity.getPlayStateIcon(PlayerActivity.this).setImageResource(R.drawable.ic_player_pause);
            if (PlayerActivity.getBannerAd(PlayerActivity.this) != null) {
                PlayerActivity.getBannerAd(PlayerActivity.this).hideBanner();
            }
        }
    };
    private SeekBar.OnSeekBarChangeListener seekBarListener2 = new SeekBar.OnSeekBarChangeListener() {
        private int lastProgress = 0;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress set by the periodic updater also arrives here; without this return every
            // refresh would trigger a seek.
            if (!fromUser) {
                return;
            }
            lastProgress = progress;
            if (PlayerActivity.getPlayState(PlayerActivity.this) == 2 || PlayerActivity.getPlayState(PlayerActivity.this) == 3) {
                // Progress is in seconds, while seeking and the clock label work in milliseconds.
                int seekTo = progress * 1000;
                String text = TimeFormatUtils.formatClock(seekTo);
                PlayerActivity.getPositionText(PlayerActivity.this).setText(text);
                // The start position is kept only from the first change of a drag, so the hint
                // delta is measured from where the drag began.
                if (PlayerActivity.getSeekStartPosition(PlayerActivity.this) < 0) {
                    PlayerActivity.setSeekStartPosition(PlayerActivity.this, PlayerActivity.getCurrentPosition(PlayerActivity.this));
                }
                PlayerActivity.seekTo(PlayerActivity.this, seekTo);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            PlayerActivity.setTrackingTouch(PlayerActivity.this, true);
            if (PlayerActivity.getPlayState(PlayerActivity.this) == 2 || PlayerActivity.getPlayState(PlayerActivity.this) == 3) {
                PlayerActivity.cancelAutoHide(PlayerActivity.this);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            PlayerActivity.setTrackingTouch(PlayerActivity.this, false);
            // The final seek uses the last progress the user set. If this drag made no user
            // change, the value from an earlier drag is used, or zero before any.
            PlayerActivity.seekTo(PlayerActivity.this, lastProgress * 1000);
            if (PlayerActivity.getPlayState(PlayerActivity.this) == 2 || PlayerActivity.getPlayState(PlayerActivity.this) == 3) {
                PlayerActivity.scheduleAutoHide(PlayerActivity.this);
                PlayerActivity.updatePlayStateViews(PlayerActivity.this);
                PlayerActivity.refreshProgress(PlayerActivity.this);
            }
        }
    };
    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PlayerActivity.retryPlayback(PlayerActivity.this);
            PlayerActivity.updatePlayStateViews(PlayerActivity.this);
        }
    };
    /**
     * Moves the seek position by one step every 100 ms, stopping at the start or end of the video.
     */
    private Runnable fastSeekTask = new Runnable() {
        @Override
        public void run() {
            // Dropping any queued copy first keeps only one instance of this task pending, even
            // when it is also posted from elsewhere.
            handler.removeCallbacks(PlayerActivity.getFastSeekTask(PlayerActivity.this));
            PlayerActivity.setSeekPosition(PlayerActivity.this,
                    PlayerActivity.getSeekPosition(PlayerActivity.this) + PlayerActivity.getFastSeekStep(PlayerActivity.this));
            // At either end the position is clamped, the seek is committed once and the task is
            // not reposted, so fast seeking stops there.
            if (PlayerActivity.getSeekPosition(PlayerActivity.this) < 0) {
                PlayerActivity.setSeekPosition(PlayerActivity.this, 0);
                if (PlayerActivity.getSeekStartPosition(PlayerActivity.this) < 0) {
                    PlayerActivity.setSeekStartPosition(PlayerActivity.this, PlayerActivity.getCurrentPosition(PlayerActivity.this));
                }
                PlayerActivity.seekTo(PlayerActivity.this, PlayerActivity.getSeekPosition(PlayerActivity.this));
                handler.post(PlayerActivity.getSeekHintUpdater(PlayerActivity.this));
                return;
            }
            if (PlayerActivity.getSeekPosition(PlayerActivity.this) > PlayerActivity.getDuration(PlayerActivity.this)) {
                PlayerActivity.setSeekPosition(PlayerActivity.this, PlayerActivity.getDuration(PlayerActivity.this));
                if (PlayerActivity.getSeekStartPosition(PlayerActivity.this) < 0) {
                    PlayerActivity.setSeekStartPosition(PlayerActivity.this, PlayerActivity.getCurrentPosition(PlayerActivity.this));
                }
                PlayerActivity.seekTo(PlayerActivity.this, PlayerActivity.getSeekPosition(PlayerActivity.this));
                handler.post(PlayerActivity.getSeekHintUpdater(PlayerActivity.this));
                return;
            }
            // Within range only the hint is refreshed; the player is not seeked on this path.
            handler.post(PlayerActivity.getSeekHintUpdater(PlayerActivity.this));
            // Repeats every 100 ms, each run moving by the fast-seek step.
            handler.postDelayed(PlayerActivity.getFastSeekTask(PlayerActivity.this), 100L);
        }
    };
    private Runnable actionEnabledUpdater = new Runnable() {
        @Override
        public void run() {
            PlayerActivity.getActionIcon(PlayerActivity.this).setEnabled(PlayerActivity.isActionEnabled(PlayerActivity.this));
        }
    };
    private AdCallback playerAdCallback = new AdCallback() {
        @Override
        public void onLoaded() {
        }

        @Override
        public void onFailed(String error) {
        }
    };
    private Runnable adRefreshTask = new Runnable() {
        @Override
        public void run() {
            if (PlayerActivity.getAdView(PlayerActivity.this) != null) {
                PlayerActivity.getAdView(PlayerActivity.this).invalidate();
            }
        }
    };
    private View.OnClickListener rewardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SpmReporter.reportClick("player_video.menu_reward.0", PlayerActivity.buildSpmBundle(PlayerActivity.this));
            showReward();
        }
    };
    private View.OnClickListener likeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The cache is looked up by one-based index, hence the +1 on the zero-based episode
            // index.
            ComicDetailEpisodesResult.Episode episode = EpisodeCache.findByIndex(comicInfo.id,
                    PlayerActivity.getEpisodeIndex(PlayerActivity.this) + 1);
            // Only an episode found in the cache and not yet liked sends a request, so taps on a
            // liked episode do nothing.
            if (episode != null && !episode.likeStatus) {
                VideoApi.requestEpisodeDetail(episode.id, new callback.ResponseCallback());
            }
        }
    };
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SpmReporter.reportClick("player_video.menu_share.0", PlayerActivity.buildSpmBundle(PlayerActivity.this));
            Bundle bundle = ShareTrackerHub.buildShareBundle("video", "top", comicInfo.type, comicInfo.id,
                    getCurrentEpisodeId());
            bundle.putBundle("spm_extras",
                    ShareTrackerHub.buildSpmBundle("player_video", cartoonId, -1, SpmReporter.buildMainSpm("player_video.menu_share.0")));
            MenuSheetDialog.show(getSupportFragmentManager(), "menu_footer_share_data",
                    PlayerActivity.buildShareMenuData(PlayerActivity.this, bundle));
        }
    };
    /**
     * Opens the episode picker beside the video, about a third of the screen's longer side wide.
     */
    private View.OnClickListener episodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (PlayerActivity.isInputBlocked(PlayerActivity.this)) {
                return;
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) PlayerActivity.getEpisodeContainer(PlayerActivity.this)
                    .getLayoutParams();
            // The width is 34 percent of the longer screen side, so it is the same in either
            // orientation; a 1920 by 1080 screen gives 652 px after truncation.
            layoutParams.width = (int) ((ScreenUtils.getScreenWidth() > ScreenUtils.getScreenHeight()
                    ? ScreenUtils.getScreenWidth() : ScreenUtils.getScreenHeight()) * 0.34);
            PlayerActivity.getEpisodeContainer(PlayerActivity.this).setLayoutParams(layoutParams);
            // getWidth reports the width from the last layout pass; the params set above apply
            // only after the next layout, so this can differ from the width just set.
            int width = PlayerActivity.getEpisodeContainer(PlayerActivity.this).getWidth();
            PlayerActivity.getEpisodeContainer(PlayerActivity.this).getHeight();
            EpisodePickerFragment fragment = EpisodePickerFragment.newInstance(PlayerActivity.getEpisodeList(PlayerActivity.this),
                    width, PlayerActivity.getCurrentEpisodeNumber(PlayerActivity.this));
            fragment.setOnEpisodeSelectedListener(new EpisodePickerFragment.OnEpisodeSelectedListener() {
                @Override
                public void onEpisodeSelected(ComicDetailEpisodesResult.Episode episode) {
                    // Episode index here is one-based: the report passes index - 1, and the cache
                    // lookups elsewhere add 1 to the zero-based episode index.
                    PlayerActivity.setCurrentEpisodeNumber(PlayerActivity.this, episode.index);
                    reportEpisodeSwitch(cartoonId, episode.index - 1, PlayerActivity.getLastEpisodeIndex(PlayerActivity.this),
                            episode.index - 1);
                    // Playback is reset before the new episode is loaded.
                    PlayerActivity.resetPlayback(PlayerActivity.this);
                    PlayerActivity.loadEpisode(PlayerActivity.this);
                }
            });
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(com.bravovio.comic.base.res.R.anim.slide_in_right, com.bravovio.comic.base.res.R.anim.slide_out_right)
                    .add(R.id.episode_fragment_container, fragment, EpisodePickerFragment.TAG).commitAllowingStateLoss();
        }
    };
    private View.OnClickListener definitionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (PlayerActivity.isInputBlocked(PlayerActivity.this)) {
                return;
            }
            Bundle bundle = PlayerActivity.buildSpmBundle(PlayerActivity.this);
            // The report carries the definition in effect before any switch.
            bundle.putString("definition", PlayerActivity.isHighDefinition(PlayerActivity.this) ? "HD" : "SD");
            SpmReporter.reportClick("player_video.menu_definition.0", bundle);
            // Nothing switches when the comic lacks HD; a user who is not logged in is sent to
            // login instead.
            if (comicInfo != null && comicInfo.supportHd) {
                if (!UserSession.isLoggedIn()) {
                    requestLogin(1020);
                } else {
                    PlayerActivity.switchDefinition(PlayerActivity.this);
                }
            }
        }
    };
    private Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            // Playback starts from the saved resume position.
            PlayerActivity.playFrom(PlayerActivity.this, PlayerActivity.getAccumulatedTime(PlayerActivity.this));
        }
    };
    private boolean isPlayerPrepared = false;
    private Runnable favoriteStatusTask = new Runnable() {
        @Override
        public void run() {
            ComicDetailEpisodesResult.Episode episode = EpisodeCache.findByIndex(comicInfo.id,
                    PlayerActivity.getEpisodeIndex(PlayerActivity.this) + 1);
            // When the episode is not cached, the button keeps its current state.
            if (episode != null) {
                PlayerActivity.getLikeButton(PlayerActivity.this).setSelected(episode.likeStatus);
            }
        }
    };
    private Runnable playerSetupTask = new Runnable() {
        @Override
        public void run() {
            // The old surface view is removed and a new one added before the player is built on
            // it.
            PlayerActivity.getVideoContainer(PlayerActivity.this).removeAllViews();
            PlayerActivity.setPlayerView(PlayerActivity.this, new PlayerView(PlayerActivity.this));
            PlayerActivity.getVideoContainer(PlayerActivity.this).addView(PlayerActivity.getPlayerView(PlayerActivity.this),
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            // Any earlier player is released before its reference is overwritten.
            if (PlayerActivity.getVideoPlayer(PlayerActivity.this) != null) {
                PlayerActivity.getVideoPlayer(PlayerActivity.this).release2();
            }
            PlayerActivity.setVideoPlayer(PlayerActivity.this,
                    new VideoPlayer(PlayerActivity.this, PlayerActivity.getPlayerView(PlayerActivity.this)));
            PlayerActivity.getVideoPlayer(PlayerActivity.this).setListener(PlayerActivity.this);
            // Removing message 38 before sending it keeps at most one queued.
            PlayerActivity.getUiHandler(PlayerActivity.this).removeMessages(38);
            PlayerActivity.getUiHandler(PlayerActivity.this).sendEmptyMessage(38);
        }
    };
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            reload();
        }
    };
    private Runnable showErrorDialogTask = new Runnable() {
        @Override
        public void run() {
            showDialog("video_url_error_dialog_tag");
        }
    };
    private Runnable dismissBannerRunnable = new Runnable() {
        @Override
        public void run() {
            if (PlayerActivity.getBannerAd(PlayerActivity.this) != null) {
                PlayerActivity.getBannerAd(PlayerActivity.this).hideBanner();
            }
        }
    };
    private int playbackMode = 1;
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Both close paths stop the player before saving watch history; this one leaves
            // through goBack() without setting a result.
            PlayerActivity.stopPlayer(PlayerActivity.this);
            PlayerActivity.saveWatchHistory(PlayerActivity.this);
            goBack();
        }
    };
    private View.OnClickListener finishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PlayerActivity.stopPlayer(PlayerActivity.this);
            // The result has to be set before finish() for the caller to receive it.
            setResult(1013);
            PlayerActivity.saveWatchHistory(PlayerActivity.this);
            finish();
        }
    };
    private int volumeViewWidth = 0;
    private boolean canPlay = false;

    /**
     * Static and shared by every instance; null until setDateFormat is called.
     */

    private VideoInfoResult.VideoInfo currentDetail;
    private int lastSeekTime;
    private long endTime;
    private int comicId;
    private int pageIndex;
    private int accumulatedTime;
    private int chapterIndex;
    private PlayerHandler playerHandler;
    private long endTime2;
    private long lastSeekTime2;
    private SourceListResult detail;
    private ImageView coverView;
    private EpisodeListView episodeSelection;
    private boolean highDefinition;
    private int playState;
    private EventLog currentEventLog;
    private String pendingUrl;
    private EpisodeListView adController;
    private TextView durationView;
    private DetailPresenter commentPanel;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView episodeTitleView;
    private int pendingFlag;
    private ToggleListener commentListPanel;
    private View sidePanel;
    private OrientationListener detailPanel;
    private boolean screenLocked;
    private boolean isPaused;
    private boolean adPlaying;
    private boolean adDisabled;
    private View loadingLayout;
    private TextView durationView2;
    private Drawable brightnessIconOn;
    /**
     * -1 means no value; onSeekFinished and resetSeekProgress restore it.
     */
    private int bufferedProgress = -1;
    private int lastBufferPos = -1;
    private int seekPosition = -1;
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refreshPlaylist(PlayerActivity.this);
        }
    };
    private Runnable hideMenuTask = new Runnable() {
        @Override
        public void run() {
            hideMenu(PlayerActivity.this);
        }
    };
    // While true, the controls are not hidden automatically.
    private boolean autoHideCancelled = false;
    /**
     * The UI is refreshed before entering the playing state.
     */
    /**
     * Re-applies the saved source index as the definition.
     */
    private boolean isRecorded = false;


    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        // Re-selecting the page that getLastPosition reports does nothing. A switch to page 0 or 1
        // calls updateCatalog only when coming from page 2, the tab whose title shows the comment
        // count. The new index is stored only after the branch has run.
        @Override
        public void onPageSelected(int position) {
            if (getLastPosition(PlayerActivity.this) != position) {
                if (position == 0) {
                    if (getLastPosition(PlayerActivity.this) == 2) {
                        updateCatalog(PlayerActivity.this);
                    }
                    refreshPlayerStateStatic(PlayerActivity.this);
                    stopProgressTimer(PlayerActivity.this);
                } else if (position == 1) {
                    if (getLastPosition(PlayerActivity.this) == 2) {
                        updateCatalog(PlayerActivity.this);
                    }
                    showLoadingViewStatic(PlayerActivity.this);
                    resetSeekState(PlayerActivity.this);
                } else if (position == 2) {
                    resumePlayback(PlayerActivity.this);
                    if (getMenuHelper(PlayerActivity.this) != null) {
                        getMenuHelper(PlayerActivity.this).onToggle(false);
                    }
                    stopProgressTimer(PlayerActivity.this);
                    refreshPlayerStateStatic(PlayerActivity.this);
                    PlayerActivity.this.onLoadFailed();
                }
                setCurrentTabIndex(PlayerActivity.this, position);
            }

        }

    };
    private boolean adShown = false;
    /**
     * Nothing happens when data is null. Otherwise the watch report and the click report go out
     * before the link is opened.
     */
    private AdCardView.CardClickListener adLoadListener = new AdCardView.CardClickListener() {

        @Override
        public void onCardClick(ApiIpEntranceResult result) {
            if (result.data != null) {
                WatchTrackApi.reportWatchData(PlayerActivity.this.getApplicationContext(), 15,
                        PlayerActivity.this.comicInfo.id, result.data.clickUrl, 5, null);
                SpmReporter.reportClick("player_video.ip.item", null);
                AppRouter.openUrlWithSpmId(PlayerActivity.this.getApplicationContext(), result.data.clickUrl,
                        SpmReporter.buildMainSpm("player_video.ip.item"));
            }
        }
    };
    /**
     * Dispatches on the request code, and other codes are ignored. For a comment post, any
     * non-null data counts as success whatever its content.
     */
    private ResponseCallback webCallback = new ResponseCallback() {

        @Override
        public void onResponse(WebResponse resp) {
            if (RequestCodes.DETAIL_REQUEST == resp.code) {
                handleWebResult(PlayerActivity.this, resp);
            } else if (RequestCodes.COMMENT_LIST_REQUEST == resp.code) {
                if (resp.data != null) {
                    CommentListResult result = (CommentListResult) resp.data;
                    if (getSlidingTabs(PlayerActivity.this) != null) {
                        TextView tab = getSlidingTabs(PlayerActivity.this).getTitleView(2);
                        if (tab != null) {
                            // Tab 2's title is replaced with the total from the comment list.
                            tab.setText(getResources().getString(R.string.player_tab_comments_count,
                                    Integer.valueOf(result.total)));
                        }
                    }
                }
            } else if (RequestCodes.COMMENT_POST_REQUEST == resp.code) {
                if (resp.data != null) {
                    ToastUtils.showShort(getString(com.bravovio.comic.base.res.R.string.operation_success));
                } else {
                    ToastUtils.showShort(getString(com.bravovio.comic.base.res.R.string.operation_failed));
                }
            }
        }

    };
    private View.OnClickListener watchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            long currentTime = System.currentTimeMillis();
            // Ignores repeated taps within one second.
            if (currentTime - getLastClickTime(PlayerActivity.this) > 1000L) {
                // The time is stored before the login check, so taps made without a token are
                // debounced too. For example, taps at 0 ms and 1000 ms open once, and a third tap
                // at 1001 ms opens again.
                setLastClickTime(PlayerActivity.this, currentTime);
                if (!TextUtils.isEmpty(UserSession.getInstance().accessToken)) {
                    String url = getCommentInput(PlayerActivity.this).getText().toString();
                    openUrl(PlayerActivity.this, url);
                } else {
                    PlayerActivity.this.showLoginPrompt();
                }
            }
        }
    };
    /**
     * Hides both views only when the animation that ended is the one from getFadeInAnim. Any other
     * animation ending leaves them as they are.
     */
    private Animation.AnimationListener hideAnimListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
            if (animation == getFadeInAnim(PlayerActivity.this)) {
                getCommentEditView(PlayerActivity.this).setVisibility(View.GONE);
                getCommentInput(PlayerActivity.this).setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }
    };
    /**
     * Shows both views when any animation it is attached to ends.
     */
    private Animation.AnimationListener showAnimListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
            getCommentEditView(PlayerActivity.this).setVisibility(View.VISIBLE);
            getCommentInput(PlayerActivity.this).setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }
    };

    static Runnable getRefreshTask(PlayerActivity activity) {
        return activity.refreshTask;
    }

    static void setCommentListPanel(PlayerActivity activity, ToggleListener panel) {
        activity.commentListPanel = panel;
    }

    static void accessVideoPrepared(PlayerActivity activity) {
        activity.onVideoPrepared();
    }

    /**
     * Needs currentDetail. Cached sources are used first. On a cache miss the request runs
     * asynchronously and this method returns early. detail is assigned even when it is null, so
     * older sources are not reused. A null or empty source array shows the error dialog.
     */
    private void loadVideoSources() {
        if (currentDetail == null) {
            return;
        }
        SourceListResult sources = VideoApi.fetchCartoonVideoSync(comicId, chapterIndex, false);
        detail = sources;
        if (sources == null) {
            VideoApi.requestCartoonVideo(comicId, chapterIndex, false, detailCallback);
            showLoadingText(R.string.player_loading_source);
            trackStep("get_site");
            return;
        }
        SourceListResult.SourceInfo[] sourceInfos = sources.sources;
        if (sourceInfos != null && sourceInfos.length != 0) {
            currentSourceIndex = 0;
            selectSource(0, null);
            return;
        }
        showDialog("get_video_url_error_dialog_tag");
    }

    private void pauseAdPlayback() {
        EpisodeListView view = adController;
        if (view != null) {
            view.scrollToTop();
        }
    }

    /**
     * Drops any pending seek task and marks no seek with -1. Controls are shown again with a fresh
     * hide timer only in states 2 and 3.
     */
    private void onSeekFinished() {
        uiHandler.removeCallbacks(seekTask);
        resetSeekProgress();
        seekPosition = -1;
        int state = playState;
        if (state == 2 || state == 3) {
            scheduleAutoHide();
            showControls();
        }
    }

    static Runnable getHideMenuTask(PlayerActivity activity) {
        return activity.hideMenuTask;
    }

    static void setLastHeight(PlayerActivity activity, int height) {
        activity.lastHeight = height;
    }

    static void accessVideoCompleted(PlayerActivity activity) {
        activity.onVideoCompleted();
    }

    static void accessUpdateFullscreenState(PlayerActivity activity) {
        activity.updateFullscreenState();
    }

    private void reenableKeyguard() {
        KeyguardManager.KeyguardLock lock = getKeyguardLock();
        if (lock != null) {
            lock.reenableKeyguard();
        }
    }

    /**
     * While the flag is set, toggleControls ignores taps. Only scheduleAutoHide clears it.
     */
    private void cancelAutoHide() {
        autoHideCancelled = true;
        uiHandler.removeCallbacks(hideControlsTask2);
    }

    private void resetSeekProgress() {
        lastBufferPos = -1;
        uiHandler.post(progressUpdater);
    }

    static AdCardView getAdView(PlayerActivity activity) {
        return activity.adView2;
    }

    static void setPageIndex(PlayerActivity activity, int index) {
        activity.pageIndex = index;
    }

    static void accessVideoError(PlayerActivity activity, int code) {
        activity.onVideoError(code);
    }

    /**
     * Closes the open log only when a segment exists and the log's action equals the given one.
     * Otherwise the log stays open. Clearing currentEventLog afterwards keeps the same entry from
     * being appended twice.
     */
    private void finishEventLog(String action, int result) {
        if (currentSegment != null) {
            EventLog log = currentEventLog;
            if (log != null && EventLog.getAction(log).equals(action)) {
                EventLog.setEndTime(currentEventLog, System.currentTimeMillis());
                EventLog.setResult(currentEventLog, result);
                ItemList segment = currentSegment;
                if (segment.items == null) {
                    segment.items = new ArrayList<>();
                }
                currentSegment.items.add(currentEventLog);
                currentEventLog = null;
            }
        }
    }

    /**
     * Pending messages 20 and 21 are both removed before 21 is sent. At most one 21 is then
     * queued, and no earlier 20 can run after it. Without a handler nothing happens.
     */
    private void postHideLoadingMessage() {
        Handler handler = playerHandler;
        if (handler == null) {
            return;
        }
        handler.removeMessages(20);
        playerHandler.removeMessages(21);
        playerHandler.sendEmptyMessage(21);
    }

    /**
     * The lock button's visibility is the test for whether the controls are showing.
     */
    private void toggleControls() {
        if (autoHideCancelled) {
            return;
        }
        if (lockButton.getVisibility() == View.GONE) {
            showControls();
        } else {
            hideControlsNow();
        }
    }

    static boolean isLoading(PlayerActivity activity) {
        return activity.isLoading;
    }

    static void setEpisodeSelection(PlayerActivity activity, EpisodeListView selection) {
        activity.episodeSelection = selection;
    }

    static void accessBufferingUpdate(PlayerActivity activity, int percent) {
        activity.onBufferingUpdate(percent);
    }

    /**
     * Playback stops even without a handler. Message 48 is sent only when one exists.
     */
    private void postStopMessage() {
        stopPlayback();
        Handler handler = playerHandler;
        if (handler != null) {
            handler.sendEmptyMessage(48);
        }
    }

    /**
     * While casting, a tap opens the cast panel instead. When the screen is locked or an ad is
     * playing, the tap is ignored. States other than 2 and 3 do nothing.
     */
    private void togglePlayPause() {
        if (CastState.active) {
            showCastPanel();
            return;
        }
        if (!screenLocked && !adPlaying) {
            int state = playState;
            if (state == 2) {
                // Bit 1 stays set until clearPendingFlag(1) in the state-3 branch.
                addPendingFlag(1);
                dismissProgress();
                showControls();
                updatePlayIcon();
            } else if (state == 3) {
                updatePlayingState(true);
                clearPendingFlag(1);
                postResumeMessage();
                showControls();
            }
        }
    }

    /**
     * Clears the cancel flag and replaces any pending hide. Only one hide is queued, and it fires
     * 3000 ms after the latest call.
     */
    private void scheduleAutoHide() {
        autoHideCancelled = false;
        uiHandler.removeCallbacks(hideControlsTask2);
        uiHandler.postDelayed(hideControlsTask2, 3000L);
    }

    static boolean isAdPlaying(PlayerActivity activity) {
        return activity.adPlaying;
    }

    static void setCurrentTabIndex(PlayerActivity activity, int index) {
        activity.currentTabIndex = index;
    }

    static void accessVideoStarted(PlayerActivity activity) {
        activity.onVideoStarted();
    }

    static void accessSwitchOrientation(PlayerActivity activity) {
        activity.switchOrientation();
    }

    /**
     * A SecurityException from the clipboard is swallowed without a toast. The event is tracked
     * either way.
     */
    private void copyToClipboard() {
        try {
            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (cmb != null) {
                cmb.setPrimaryClip(ClipData.newPlainText("url", comicInfo.shareUrl));
                ToastUtils.showShort(getString(com.bravovio.comic.base.res.R.string.link_copied));
            }
        } catch (SecurityException e) {
        }
        trackEvent("copy_link");
    }

    /**
     * The screen closes whatever showGoodComment is.
     */
    private void checkGoodCommentAndClose() {
        GoodCommentUtils.checkAppDetailEndWithCallback(this, new GoodCommentUtils.Callback() {
            @Override
            public void onResult(boolean showGoodComment) {
                PlayerActivity.this.closeWithAnimation();
            }
        });
    }

    /**
     * autoPlay becomes true exactly when history exists for the detected type. If no type matches,
     * it keeps its previous value.
     */
    private void updateHistoryState() {
        if (AccessChecker.isVideoItem(comicInfo)) {
            autoPlay = HistoryRepository.INSTANCE.findHistory(comicInfo.id, -1) != null;
        } else if (AccessChecker.isCartoonItem(comicInfo)) {
            autoPlay = HistoryDb.hasComicHistory(getApplicationContext(), comicInfo.id);
        } else if (AccessChecker.isAudioItem(comicInfo)) {
            autoPlay = HistoryDb.queryComicHistory(getApplicationContext(), comicInfo.id) != null;
        } else if (AccessChecker.isBookItem(comicInfo)) {
            autoPlay = HistoryDb.queryBookHistory(getApplicationContext(), comicInfo.id, -1) != null;
        }
    }

    static boolean isScreenLocked(PlayerActivity activity) {
        return activity.screenLocked;
    }

    static void setHighDefinition(PlayerActivity activity, boolean enabled) {
        activity.highDefinition = enabled;
    }

    static void accessVideoPaused(PlayerActivity activity) {
        activity.onVideoPaused();
    }

    /**
     * The loading dialog is dismissed on both outcomes. If no episode has index 1, nothing opens.
     * The event is tracked at once, before the episodes arrive.
     */
    private void beginWatch(final String spm) {
        showDialog("show_loading");
        EpisodeCache.loadRange(comicInfo.id, comicInfo.totalEpisodesCount, 1, 1, new EpisodeListCallback() {

            @Override
            public void onEpisodesLoaded(int cartoonId, int count, ArrayList episodes) {
                PlayerActivity.this.dismissDialog("show_loading");
                if (episodes != null) {
                    for (Object item : episodes) {
                        ComicDetailEpisodesResult.Episode ep = (ComicDetailEpisodesResult.Episode) item;
                        if (ep.index == 1) {
                            if (AccessChecker.isVideoItem(PlayerActivity.this.comicInfo)) {
                                // Video playback takes a zero-based position, so episode 1 becomes
                                // 0. The other openers receive the index unchanged.
                                PlayerActivity.this.playVideo(PlayerActivity.this.detailId, ep.index - 1,
                                        PlayerActivity.this.comicInfo.videoId, ep.index - 1);
                            } else if (AccessChecker.isCartoonItem(PlayerActivity.this.comicInfo)) {
                                PlayerActivity.this.openBookPage(PlayerActivity.this.comicInfo.id, ep.index, spm);
                            } else if (AccessChecker.isAudioItem(PlayerActivity.this.comicInfo)) {
                                PlayerActivity.this.openPageForResult(PlayerActivity.this.comicInfo.id, ep.index, spm);
                            } else {
                                PlayerActivity.this.openCartoonPage(PlayerActivity.this.comicInfo.id, ep.index, spm);
                            }
                            break;
                        }
                    }
                }
            }

            @Override
            public void onEpisodesError(int cartoonId, int count) {
                PlayerActivity.this.dismissDialog("show_loading");
                ToastUtils.showShort(PlayerActivity.this.getString(com.bravovio.comic.base.res.R.string.load_failed));
            }

        });
        trackEvent("begin_watch");
    }

    /**
     * On success the input is cleared and the comment list refreshed. A server message is shown in
     * preference to the generic failure text. Null data is treated as a network error.
     */
    private void onCommentSendResult(WebResponse resp) {
        dismissDialog("show_loading");
        Object data = resp.data;
        if (data != null) {
            RequestResult result = (SimpleResult) data;
            if ("success".equals(result.status)) {
                commentInput.setText(null);
                ToastUtils.showShort(getString(com.bravovio.comic.base.res.R.string.comment_send_success));
                commentListPanel.onToggle(true);
            } else if (!TextUtils.isEmpty(result.message)) {
                ToastUtils.showShort(result.message);
            } else {
                ToastUtils.showShort(getString(com.bravovio.comic.base.res.R.string.comment_send_failed));
            }
        } else {
            ToastUtils.showShort(getString(media.ake.base.player.R.string.network_error));
        }
    }

    /**
     * The icon on tab 1 follows autoNext.
     */
    private void switchOrientation() {
        TextView view = tabLayout.getTitleView(1);
        if (view != null) {
            view.setCompoundDrawablesWithIntrinsicBounds(null,
                    null, autoNext ? pauseDrawable : brightnessIconOn, null);
        }
    }

    static ImageView getCoverView(PlayerActivity activity) {
        return activity.coverView;
    }

    static void setSidePanel(PlayerActivity activity, View panel) {
        activity.sidePanel = panel;
    }

    static void accessSeekComplete(PlayerActivity activity) {
        activity.onSeekComplete();
    }

    static int[] getMenuTitleIds() {
        return MENU_TITLE_IDS;
    }

    /**
     * Bitwise OR keeps flags that are already set.
     */
    private void addPendingFlag(int flag) {
        pendingFlag = flag | pendingFlag;
    }

    /**
     * A non-null saved bundle always wins: a missing key there returns defaultValue without
     * looking at the intent. Intent extras are read as strings and parsed, so "12" gives 12 and
     * "abc" gives defaultValue.
     */
    private int readIntExtra(Bundle savedInstanceState, String key, int defaultValue) {
        if (savedInstanceState != null) {
            return savedInstanceState.getInt(key, defaultValue);
        }
        if (getIntent() != null) {
            String value = getIntent().getStringExtra(key);
            if (value != null) {
                try {
                    return Integer.parseInt(value);
                } catch (NumberFormatException e) {
                }
            }
        }
        return defaultValue;
    }

    private void pauseAndStopControllers() {
        if (adController != null) {
            adController.refresh();
        }
        if (commentPanel != null) {
            commentPanel.onRefreshAlsoLikes();
        }
    }

    /**
     * comicInfo is replaced before the controllers are reset and refreshed, so they see the new
     * data.
     */
    private void applyDetailData(ComicDetailResult result) {
        comicInfo = result.data;
        if (adController != null) {
            adController.refresh();
        }
        if (commentPanel != null) {
            commentPanel.onRefreshAlsoLikes();
        }
    }

    static View getLoadingLayout(PlayerActivity activity) {
        return activity.loadingLayout;
    }

    static void setCommentPanel(PlayerActivity activity, DetailPresenter presenter) {
        activity.commentPanel = presenter;
    }

    static SimpleDateFormat getDateFormat() {
        return dateFormat;
    }

    private void incrementClickCount() {
        clickCount++;
    }

    /**
     * The empty layout is set to 1 both for null data and for a result that fails isValid.
     */
    private void loadDetail(int detailId) {
        VideoApi.requestComicChapters(detailId, true, RequestCodes.REQUEST_DETAIL, new ResponseCallback() {
            @Override
            public void onResponse(WebResponse resp) {
                getEmptyLayout(PlayerActivity.this).setEmptyType(4);
                if (resp.data == null) {
                    getEmptyLayout(PlayerActivity.this).setEmptyType(1);
                    return;
                }
                // A response whose detail_id differs from the current detailId is dropped, so a late
                // reply to an earlier request cannot overwrite the shown detail. The empty type
                // has already been set to 4 by then.
                if (resp.extras.getInt("detail_id", -1) != PlayerActivity.this.detailId) {
                    return;
                }
                ComicDetailResult result = (ComicDetailResult) resp.data;
                if (result.isSuccess()) {
                    // comicId, the cache and comicInfo are all updated before the episode and view
                    // refreshes that follow.
                    setComicId(PlayerActivity.this, result.data.videoId);
                    ComicCache.put(result);
                    PlayerActivity.this.comicInfo = result.data;
                    // The views are made once the detail is there, as onCreate does for a cached one.
                    initViews();
                    initDetailViews();
                    setLastSeekTime(PlayerActivity.this, result.data.lastPosition);
                    triggerSecondaryRefresh(PlayerActivity.this);
                    refreshPlaylist(PlayerActivity.this);
                    refreshDetailView(PlayerActivity.this);
                    return;
                }
                getEmptyLayout(PlayerActivity.this).setEmptyType(1);
            }
        });
    }

    /**
     * An open panel takes priority over cast and control toggling. With the screen locked, only
     * the panel case acts.
     */
    private void handleBackOrControls() {
        if (isPanelShowing()) {
            closePanel();
            return;
        }
        if (CastState.active) {
            showCastPanel();
        } else if (!screenLocked) {
            toggleControls();
        }
    }

    /**
     * Only a cached detail with non-null data is applied, and a cache miss changes nothing.
     */
    private void handleIntentExtras(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            ComicDetailResult cached = ComicCache.getCached(comicInfo.id);
            if (cached != null && cached.data != null) {
                applyDetailData(cached);
            }
        }
    }

    static int getMaxVolume(PlayerActivity activity) {
        return activity.maxVolume;
    }

    static void setAdDisabled(PlayerActivity activity, boolean disabled) {
        activity.adDisabled = disabled;
    }

    static void accessFinishEventLog(PlayerActivity activity, String action, int result) {
        activity.finishEventLog(action, result);
    }

    static void setDateFormat(SimpleDateFormat format) {
        dateFormat = format;
    }

    private void finishActivity() {
        closeWithAnimation();
    }

    private ComicDetailResult getCurrentDetail() {
        return ComicCache.getCached(detailId);
    }

    /**
     * Any pending 33 is removed before sending, so one stays queued.
     */
    private void dismissProgress() {
        Handler handler = playerHandler;
        if (handler == null) {
            return;
        }
        handler.removeMessages(33);
        playerHandler.sendEmptyMessage(33);
    }

    private void stopAdController() {
        EpisodeListView view = adController;
        if (view != null) {
            view.scrollToTop();
        }
    }

    static String getPendingUrl(PlayerActivity activity) {
        return activity.pendingUrl;
    }

    static void setAdController(PlayerActivity activity, EpisodeListView view) {
        activity.adController = view;
    }

    static void accessPostStopMessage(PlayerActivity activity) {
        activity.postStopMessage();
    }

    /**
     * Nulling the manager makes a second call do nothing.
     */
    private void releaseAudioFocus() {
        AudioManager manager = audioManager;
        if (manager != null) {
            manager.abandonAudioFocus(audioFocusListener);
            audioManager = null;
        }
    }

    /**
     * Non-VIP users get the confirm dialog, with bit 1 set and the same dismissProgress call as a
     * state-2 tap. VIP users switch at once to the opposite definition.
     */
    private void checkDefinitionAndToggle() {
        if (!UserSession.isAudioVip()) {
            addPendingFlag(1);
            dismissProgress();
            showDialog("definition_confirm_dialog_tag");
        } else {
            switchDefinition(!highDefinition);
        }
    }

    /**
     * Created lazily. Any exception leaves it null, so the next call tries again.
     */
    private KeyguardManager.KeyguardLock getKeyguardLock() {
        if (keyguardLock == null) {
            try {
                keyguardLock = ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("SCService");
            } catch (Exception e) {
                keyguardLock = null;
            }
        }
        return keyguardLock;
    }
    private static SimpleDateFormat timeFormat;
    /**
     * No core threads and a SynchronousQueue mean each task is handed straight to a thread. A new
     * thread is created whenever none is idle, with no upper bound, and idle threads end after 3
     * seconds.
     */
    private float gestureStartValue;
    private VideoInfoResult.VideoInfo videoInfo;
    private long startTimestamp;
    private int episodeNumber;
    private long readStartTime;
    private long readDuration;
    private View overlayView;
    private int cartoonId;
    private int detailId;
    private View statusView;
    private int preferredSourceIndex;
    private ImageView likeButton;
    private boolean scriptReady;
    private ImageView episodesButton;
    private boolean playOptionEnabled;
    private AudioManager focusAudioManager;
    private ItemList pendingItems;
    private ImageView controlIcon;
    private String[] urls;
    private int streamVolume;
    private Bundle savedState;
    private int[] segmentDurations;
    private EpisodeListView episodePanel;
    private HashMap segmentExtras;
    private int[] segmentOffsets;
    private int segmentIndex;
    private TextView playOptionView;
    private int segmentPosition;
    private MiniInterstitialAdView miniInterstitialAd;
    private AdPreCinemaView preCinemaAd;
    private boolean adRequested;
    private int basePosition;
    private int segmentCount;
    private boolean adFinished;
    private boolean adConfigLoaded;
    private LinearLayout tipLayout;
    public boolean showBannerAd;
    public boolean showInterstitialAd;
    private View gestureHintView;
    private boolean controlsLocked;
    private int seekOffset;
    private TextView timeText;
    private TextView titleText;
    private AudioManager audioService;
    protected boolean switchEpisode;
    protected boolean fromUser;
    protected boolean firstPlay;
    private LinearLayout playerLayout;
    private boolean switching = false;
    /**
     * -1 marks no pending or selected episode, source or seek position.
     */
    protected int pendingEpisodePosition = -1;
    private int episodePosition = -1;
    private int sourceIndex = -1;
    private int pendingSeekPosition = -1;
    private boolean episodesLoading = false;
    private boolean firstLoad = true;
    private boolean layoutReady = false;
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            PlayerActivity.runScheduledUpdate(PlayerActivity.this);
        }
    };
    private int retryCount = 0;
    private Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            PlayerActivity.resetPlayerState(PlayerActivity.this);
            PlayerActivity.startLoad(PlayerActivity.this);
        }
    };
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };
    private Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            if (PlayerActivity.getOverlayAd(PlayerActivity.this) != null) {
                PlayerActivity.getOverlayAd(PlayerActivity.this).destroyAd();
            }
        }
    };
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            PlayerActivity.this.retryPlayback();
        }
    };
    private Runnable errorDialogRunnable = new Runnable() {
        @Override
        public void run() {
            PlayerActivity.this.showDialogByTag("video_url_error_dialog_tag");
        }
    };
    private View.OnClickListener exitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The timer is stopped before submitting so the interval still running is included in
            // the reported time.
            PlayerActivity.stopReadTimer(PlayerActivity.this);
            PlayerActivity.submitReadTime(PlayerActivity.this);
            PlayerActivity.this.exitApp();
        }
    };
    private int openPanel = 0;
    private boolean refreshRequested = false;


    private void requestControlsUpdate() {
        if (switching) {
            return;
        }
        Handler handler = playerHandler;
        if (handler == null) {
            return;
        }
        // Removing the pending message before sending coalesces repeated requests into one update.
        // Updates are skipped while switching episodes.
        handler.removeMessages(32);
        playerHandler.sendEmptyMessage(32);
    }

    private void updateFavoriteState() {
        ComicDetailResult.ComicDetail detail = comicInfo;
        if (detail == null) {
            return;
        }
        // The options menu is rebuilt so its favorite item matches the new state.
        favorited = FavoriteManager.isFavorited(this, detail);
        invalidateOptionsMenu();
    }

    private void setPlayOption(boolean enabled) {
        if (enabled == playOptionEnabled) {
            return;
        }
        playOptionEnabled = enabled;
        PlayerPreferences.setPlayOption(enabled ? 1 : 0);
        playOptionView.setText(playOptionEnabled ? R.string.play_option_on : R.string.play_option_off);
        // The preference is saved even when nothing is playing. The stream is torn down and
        // reloaded only when a source list is present.
        SourceListResult list = sourceList;
        if (list != null && list.sources != null) {
            stopPlayback();
            resetPlayerHandler();
            ScriptLoader.releaseScript(currentRequest);
            scriptReady = false;
            currentSegment = null;
            preferredSourceIndex = -1;
            // The position played so far in the current segment is folded into basePosition before
            // the segment state is zeroed, so the overall position survives the reload with the
            // new option.
            basePosition += segmentPosition;
            segmentPosition = 0;
            segmentCount = 0;
            segmentIndex = 0;
            urls = null;
            segmentDurations = null;
            segmentExtras = null;
            segmentOffsets = null;
            handler.post(progressUpdater);
            handler.post(episodeCounterUpdater);
            resetAdFlags();
            // Sending the source request with a null segment before posting loadRunnable makes the
            // reload start from the selected source without the released script.
            sendSourceMessage(sourceIndex, null);
            handler.post(loadRunnable);
        }
    }

    private void loadEpisodePage(int episodeIndex) {
        // A request already in flight drops any further call. The flag is only set here.
        // comicInfo must be non-null because its id and total count are read.
        if (!episodesLoading) {
            episodesLoading = true;
            showLoading(R.string.loading_episodes);
            // Episodes are requested in pages of 20, with one extra at a page boundary.
            int pageSize = 20;
            // Episodes are fetched in pages of 20, widened to 21 when the episode sits on a page
            // edge. For 5: start 1, size 20 (1..20). For 20: start 1, size 21 (1..21). For 21:
            // start stays 20, size 21 (20..40). For 40 when it is the last episode, no widening:
            // start 21, size 20.
            int pageStart = (episodeIndex - 1) / 20 * 20;
            int firstIndex = pageStart + 1;
            if (episodeIndex != firstIndex || firstIndex == 1) {
                pageStart += 20;
                if (episodeIndex != pageStart || episodeIndex == comicInfo.totalEpisodesCount) {
                    pageStart = firstIndex;
                } else {
                    pageStart = firstIndex;
                    pageSize = 21;
                }
            } else {
                pageSize = 21;
            }
            ComicDetailResult.ComicDetail detail = comicInfo;
            EpisodeCache.fetchRange(detail.id, detail.totalEpisodesCount, pageStart, pageSize, this);
        }
    }

    private void reloadEpisode(int episodeIndex) {
        loadEpisodeIndex(episodeIndex);
    }

    private void updateOrientationLayout() {
        if (!layoutReady) {
            return;
        }
        // Orientations other than portrait and landscape leave the layout unchanged. In portrait,
        // the panel recorded in openPanel is reopened: 2 is comments, 1 is info.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            int panel = this.openPanel;
            if (panel == 2) {
                showCommentPanel();
            } else if (panel == 1) {
                showInfoPanel();
            }
            ViewGroup.LayoutParams layoutParams = playerLayout.getLayoutParams();
            // A ConstraintLayout height of 0 lets the constraints size the video.
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            playerLayout.setLayoutParams(layoutParams);
            ViewGroup.MarginLayoutParams containerParams = (ConstraintLayout.LayoutParams) videoContainer.getLayoutParams();
            containerParams.height = 0;
            videoContainer.setLayoutParams(containerParams);
            backButton.setVisibility(View.VISIBLE);
            likeButton.setVisibility(View.GONE);
            moreButton.setVisibility(View.VISIBLE);
            episodesButton.setVisibility(View.GONE);
            lockButton.setVisibility(View.VISIBLE);
            fullscreenButton.setVisibility(View.VISIBLE);
            playOptionView.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            LinearLayout panelView = (LinearLayout) this.controlPanel;
            if (panelView != null) {
                panelView.setOrientation(LinearLayout.VERTICAL);
            }
            ShowChangeLayout layout = changeLayout;
            if (layout != null) {
                layout.setOrientation(1);
            }
        } else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            closePanels();
            enterFullscreen();
            ViewGroup.LayoutParams layoutParams = playerLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            playerLayout.setLayoutParams(layoutParams);
            ViewGroup.MarginLayoutParams containerParams = (ConstraintLayout.LayoutParams) videoContainer.getLayoutParams();
            containerParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoContainer.setLayoutParams(containerParams);
            backButton.setVisibility(View.VISIBLE);
            likeButton.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.VISIBLE);
            ComicDetailEpisodesResult.Episode episode = EpisodeCache.findByIndex(cartoonId, episodePosition);
            if (episode != null) {
                likeButton.setSelected(episode.likeStatus);
            }
            episodesButton.setVisibility(View.VISIBLE);
            lockButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            fullscreenButton.setVisibility(View.GONE);
            ComicDetailResult.ComicDetail detail = comicInfo;
            // The play option toggle appears only in landscape and only for comics that offer it.
            if (detail != null && detail.hasPlayOption) {
                playOptionView.setVisibility(View.VISIBLE);
            }
            LinearLayout panelView = (LinearLayout) this.controlPanel;
            if (panelView != null) {
                panelView.setOrientation(LinearLayout.HORIZONTAL);
            }
            ShowChangeLayout layout = changeLayout;
            if (layout != null) {
                layout.setOrientation(0);
            }
        }
    }

    private boolean checkSourceFlag(String sourceName) {
        ApiConfiguration config = cachedConfig;
        if (config != null && config.play_stat != null) {
            // "get_site" depends only on the config. Every other name also needs a valid selected
            // source whose type is in configTags. "get_url" and "get_segment" then use urlAllowed,
            // and all other names use otherAllowed. A missing config or an out-of-range
            // sourceIndex gives false.
            if ("get_site".equals(sourceName)) {
                return cachedConfig.play_stat.upload_get_sites;
            }
            SourceListResult list = sourceList;
            if (list != null) {
                SourceListResult.SourceInfo[] sources = list.sources;
                if (sources != null) {
                    int index = sourceIndex;
                    if (index >= 0 && index < sources.length) {
                        SourceListResult.SourceInfo source = sources[index];
                        if (source != null) {
                            if (!containsTag(source.type, configTags)) {
                                return false;
                            }
                            if (!"get_url".equals(sourceName) && !"get_segment".equals(sourceName)) {
                                return cachedConfig.play_stat.upload_open_urls;
                            }
                            return cachedConfig.play_stat.upload_get_urls;
                        }
                    }
                }
            }
        }
        return false;
    }

    private int findNextSegmentIndex() {
        VideoInfoResult.VideoInfo info = videoInfo;
        if (info == null) {
            return -1;
        }
        // lostEpisodes is walked in ascending order, so runs of missing chapters are skipped in
        // one pass. With chapterIndex 2 and lostEpisodes [3,4,7], 3 and 4 are skipped and 5 is
        // returned. -1 means there is no info or this is already the last chapter.
        int nextIndex = chapterIndex;
        if (nextIndex < info.episodesCount - 1) {
            nextIndex++;
            int[] excluded = info.lostEpisodes;
            if (excluded != null) {
                for (int index : excluded) {
                    if (nextIndex < index) {
                        return nextIndex;
                    }
                    if (nextIndex == index) {
                        nextIndex++;
                    }
                }
                return nextIndex;
            }
            return nextIndex;
        }
        return -1;
    }

    private void playNextSegment() {
        // The source list is kept here. Only the segment position and script are reset before the
        // video is loaded again.
        segmentPosition = 0;
        resetPlayerHandler();
        episodePosition = pendingEpisodePosition;
        chapterIndex = episodeNumber - 1;
        ScriptLoader.releaseScript(currentRequest);
        resetPlaybackState();
        handler.post(progressUpdater);
        handler.post(orientationUpdater);
        handler.post(episodeCounterUpdater);
        loadVideo();
        handler.post(loadRunnable);
    }

    private void loadAdConfig() {
        if (!AdManager.isInitialized()) {
            return;
        }
        AdCacheManager.loadVideoConfig(this, comicId, new ResponseCallback() {
            @Override
            public void onResponse(WebResponse response) {
                if (response != null) {
                    Object data = response.data;
                    if (data instanceof BrandAdConfig) {
                        BrandAdConfig config = (BrandAdConfig) data;
                        adConfigLoaded = true;
                        PlayerActivity activity = PlayerActivity.this;
                        activity.showBannerAd = config.bannerShow;
                        activity.showInterstitialAd = config.interstitialShow;
                        PlayerActivity.onAdConfigLoaded(activity);
                        return;
                    }
                }
                // Any other response, including null, turns both ad kinds off. It still marks the
                // config as loaded and calls onAdConfigLoaded so the start of playback is not held
                // up.
                adConfigLoaded = true;
                PlayerActivity activity = PlayerActivity.this;
                activity.showBannerAd = false;
                activity.showInterstitialAd = false;
                PlayerActivity.onAdConfigLoaded(activity);
            }
        });
    }

    private Bundle buildEpisodeBundle() {
        ComicDetailEpisodesResult.Episode episode = EpisodeCache.findByIndex(cartoonId, episodeNumber);
        Bundle bundle = new Bundle();
        bundle.putInt("cartoon_id", cartoonId);
        // An episode that is not cached gives episode_id 0.
        bundle.putInt("episode_id", episode == null ? 0 : episode.id);
        return bundle;
    }

    private void showEpisodeAt(int episodeIndex) {
        chapterIndex = episodeIndex - 1;
        episodeNumber = episodeIndex;
        episodePosition = pendingEpisodePosition;
        playButton.setVisibility(View.GONE);
        overlayView.setVisibility(View.GONE);
        statusView.setVisibility(View.GONE);
        // On the first load, fetching the ad config takes the place of loadVideo.
        if (firstLoad) {
            firstLoad = false;
            resetDragFlags();
            loadAdConfig();
        } else {
            loadVideo();
        }
    }

    private void flushPendingItems() {
        ItemList list = pendingItems;
        // A null or empty list is neither saved nor cleared.
        if (list != null && !list.isEmpty()) {
            PlayStatReporter.reportPlayStat(this, pendingItems);
            pendingItems = null;
        }
    }

    private void playNextEpisode() {
        if (comicInfo != null) {
            // If the next episode is not cached, the page around chapterIndex + 1 is fetched
            // instead. Without a comic detail, the chapter list is requested first.
            if (findEpisode(episodePosition + 1) != null) {
                ComicDetailEpisodesResult.Episode episode = EpisodeCache.findByIndex(comicInfo.id, episodePosition + 1);
                if (episode != null) {
                    loadEpisodeSegment(episode.id, episode.index, true, false, false);
                }
            } else {
                loadEpisodePage(chapterIndex + 1);
            }
            handler.post(loadRunnable);
        } else {
            VideoApi.requestComicChapters(cartoonId, true, RequestCodes.DETAIL_REQUEST, detailCallback);
        }
    }

    private int findPreviousSegmentIndex() {
        VideoInfoResult.VideoInfo info = videoInfo;
        if (info == null) {
            return -1;
        }
        // This mirrors findNextSegmentIndex, walking lostEpisodes from the end. With chapterIndex
        // 5 and lostEpisodes [1,3,4], 4 and 3 are skipped and 2 is returned. -1 means there is no
        // info or this is already the first chapter.
        int previousIndex = chapterIndex;
        if (previousIndex > 0) {
            previousIndex--;
            int[] excluded = info.lostEpisodes;
            if (excluded != null) {
                for (int i = excluded.length - 1; i >= 0; i--) {
                    int index = excluded[i];
                    if (previousIndex > index) {
                        return previousIndex;
                    }
                    if (previousIndex == index) {
                        previousIndex--;
                    }
                }
                return previousIndex;
            }
            return previousIndex;
        }
        return -1;
    }

    /**
     * This is a full reset for another episode. Unlike playNextSegment, it also drops sourceList
     * and zeroes basePosition and bufferPercent. The episode playing stops first: progressSource
     * takes the new source only when nothing plays.
     */
    private void loadEpisodeIndex(int episodeIndex) {
        stopPlayback();
        resetPlayerHandler();
        episodePosition = pendingEpisodePosition;
        ScriptLoader.releaseScript(currentRequest);
        scriptReady = false;
        currentSegment = null;
        urls = null;
        segmentDurations = null;
        segmentExtras = null;
        segmentOffsets = null;
        segmentIndex = 0;
        chapterIndex = episodeIndex - 1;
        episodeNumber = episodeIndex;
        sourceList = null;
        basePosition = 0;
        segmentCount = 0;
        bufferPercent = 0;
        handler.post(progressUpdater);
        handler.post(orientationUpdater);
        handler.post(episodeCounterUpdater);
        resetAdFlags();
        loadVideo();
        handler.post(loadRunnable);
    }

    private void uploadReadTime() {
        // Milliseconds are converted to whole seconds, so 59999 ms reports 59 s. readDuration is
        // zeroed afterwards, so the dropped remainder is not carried forward.
        Logger.debug(TAG, "uploadReadTime: " + readDuration / 1000L + "s");
        ComicDetailEpisodesResult.Episode episode = EpisodeCache.findByIndex(cartoonId, episodePosition + 1);
        // An episode that is not cached is reported with id 0.
        int episodeId = episode != null ? episode.id : 0;
        PayInfoLoader.reportPlayDuration(cartoonId, episodeId, 2, (int) (readDuration / 1000L));
        readDuration = 0L;
    }

    private void startPlaybackIfAllowed() {
        // The episode panel opens only for comics that are not cached. comicInfo must be
        // non-null here.
        if (!ComicCache.isCached(comicInfo.id) && getCurrentDetail() != null) {
            EpisodeListView panel = episodePanel;
            if (panel != null) {
                panel.scrollToCurrentEpisode();
            }
        }
    }

    private int getCurrentEpisodeId() {
        ComicDetailEpisodesResult.Episode episode = EpisodeCache.findByIndex(comicInfo.id, episodeNumber);
        if (episode != null) {
            return episode.id;
        }
        // -1 means the episode is not in the cache. comicInfo must be non-null.
        return -1;
    }

    private void sendSourceMessage(int index, PlaySegment segment) {
        Handler handler = playerHandler;
        if (handler == null) {
            return;
        }
        // Messages 0, 16 and 17 are cleared so that only the latest source request stays queued.
        handler.removeMessages(0);
        playerHandler.removeMessages(16);
        playerHandler.removeMessages(17);
        Message message = playerHandler.obtainMessage(16);
        message.arg1 = index;
        message.obj = segment;
        playerHandler.sendMessage(message);
    }

    private void loadEpisodeSegment(int episodeId, int episodeIndex, boolean firstPlay, boolean fromUser, boolean switchEpisode) {
        // The episode is looked up by episodeNumber only after updateEpisode has run. firstPlay
        // takes priority over switchEpisode, and a non-switch goes to the next segment while
        // keeping the source list.
        switching = true;
        this.firstPlay = firstPlay;
        this.fromUser = fromUser;
        this.switchEpisode = switchEpisode;
        updateEpisode(episodeId, episodeIndex);
        handler.post(dismissTask);
        ComicDetailEpisodesResult.Episode episode = comicInfo != null
                ? EpisodeCache.findByIndex(comicInfo.id, episodeNumber) : null;
        if (comicInfo != null && episode != null) {
            if (this.firstPlay) {
                showEpisodeAt(episode.index);
            } else if (!this.switchEpisode) {
                playNextSegment();
            } else {
                reloadEpisode(episode.index);
            }
            updateEpisodeViews();
        }
    }

    private String getEpisodeTitle() {
        VideoInfoResult.VideoInfo info = videoInfo;
        if (info == null) {
            return "";
        }
        // The fallback order is the listed episode title, then a formatted number when titles are
        // absent, then "Ep.N", then the video title. With chapterIndex 0, "Ep.N" gives "Ep.1".
        if (info.episodesCount > 0) {
            VideoInfoResult.VideoInfo.Episode[] titles = info.episodes;
            if (titles == null) {
                return getString(R.string.episode_title_format, "", Integer.valueOf(chapterIndex + 1));
            }
            int index = chapterIndex;
            // An index outside the titles array falls through to the later fallbacks.
            if (index >= 0 && titles.length > index) {
                return titles[index].title;
            }
        }
        if (LanguageUtils.Companion.isEnglish()) {
            return "Ep." + (chapterIndex + 1);
        }
        return videoInfo.title;
    }

    private void requestProgressUpdate() {
        Handler handler = playerHandler;
        if (handler == null) {
            return;
        }
        // Messages 20 and 21 are cleared so that only one progress update is pending.
        handler.removeMessages(20);
        playerHandler.removeMessages(21);
        playerHandler.sendEmptyMessage(20);
    }

    private void applyPendingRefresh() {
        if (refreshRequested) {
            applyRefresh();
        }
    }

    private void closeEpisodePanel() {
        EpisodeListView panel = episodePanel;
        if (panel != null) {
            panel.scrollToTop();
        }
    }

    private void recordReadTime() {
        // A readStartTime of 0 means the timer is not running. Zeroing it after adding the
        // interval keeps a second call from counting the same time twice. For example, starting at
        // 10000 ms and recording at 25000 ms adds 15000.
        if (readStartTime == 0L) {
            return;
        }
        long elapsed = System.currentTimeMillis() - readStartTime;
        readStartTime = 0L;
        readDuration += elapsed;
        Logger.debug(TAG, "recordReadTime: " + readDuration);
    }

    private boolean isFragmentShowing() {
        return getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null;
    }

    private boolean hasNext() {
        // In segment mode, any segment count allows next. Otherwise there must be a later chapter
        // in the video info.
        if (player.hasNextUrl()) {
            return segmentCount > 0;
        }
        VideoInfoResult.VideoInfo info = videoInfo;
        return info != null && chapterIndex < info.episodesCount - 1;
    }

    private void cancelHide() {
        Handler handler = playerHandler;
        if (handler != null) {
            // Hiding can be queued either as handler message 49 or as hideRunnable on handler,
            // so both are cancelled.
            handler.removeMessages(49);
        }
        handler.removeCallbacks(hideRunnable);
    }

    private boolean supportsQualitySwitch(PlaySegment segment) {
        int mode = PlayerPreferences.getPlayMode();
        String format = null;
        // Play modes outside 0..3 always allow switching. Modes 2 and 3 refuse only a single URL
        // whose format is mp4 or empty.
        if (mode != 0 && mode != 1) {
            if (mode == 2 || mode == 3) {
                if (segment != null) {
                    format = segment.format;
                }
                String[] list = urls;
                if (list != null && list.length == 1 && ("mp4".equals(format) || TextUtils.isEmpty(format))) {
                    return false;
                }
            }
            return true;
        }
        int[] offsets = segmentOffsets;
        boolean hasOffsets = offsets != null && offsets.length > 0;
        boolean segmentPreferred = PlayerPreferences.isSegmentPreferred();
        if (segment != null) {
            format = segment.format;
        }
        // In modes 0 and 1, the segment preference requires more than one URL. Otherwise, segment
        // offsets or a format other than mp4 or empty are required.
        if (segmentPreferred) {
            String[] list = urls;
            return list != null && list.length > 1;
        }
        return hasOffsets || !"mp4".equals(format) && !TextUtils.isEmpty(format);
    }

    private boolean hasPrevious() {
        // In segment mode, any segment count allows previous. Otherwise the current chapter must
        // not be the first.
        if (player.hasPreviousUrl()) {
            return segmentCount > 0;
        }
        return videoInfo != null && chapterIndex > 0;
    }

    private void removeTipLayout() {
        LinearLayout layout = this.tipLayout;
        if (layout != null) {
            rootLayout.removeView(layout);
            this.tipLayout = null;
            Context applicationContext = getApplicationContext();
            ComicDetailResult.ComicDetail detail = comicInfo;
            // The tip is marked as shown for updatedEpisode - 1. comicInfo must be non-null once
            // a tip layout exists.
            UserSettings.setIntPref(applicationContext, detail.title, detail.episodesCount - 1);
        }
    }
    private static AppConfig appConfig;
    private static String[] adSites;
    private float systemBrightness;
    private VideoInfoResult.VideoInfo currentVideo;
    private FrameLayout surfaceContainer;
    private int episodeIndex;
    private float currentVolume;
    private int playMode;
    private View topControls;
    private View bottomControls;
    private ImageView actionIcon;
    private boolean gestureActive;
    private int pendingSourceIndex;
    private HashMap extras;
    private int currentSegmentIndex;
    private ViewPager viewPager;
    private TextView durationText;
    private TextView noticeText;
    private TabPagerAdapter pagerAdapter;
    private int uiFlags;
    private int segmentStartTime;
    private ResponseCallback detailLoader;
    private BannerAdView adView;
    private int seekTargetPosition;
    private com.bravovio.ad.video.AdCardView adCard;
    private boolean adLoading;
    private boolean resumePending;
    private TextView tipText;
    private boolean hasPrevious;
    private TextView loadingSpeedText;
    private Animation showTopAnim;
    private boolean hasNext;
    private Animation commentOutAnim;
    private Animation hideTopAnim;
    private Animation commentInAnim;
    private DialogFragment playerDialog;
    private Drawable checkedDrawable;
    private Animation hideBottomAnim;
    private Drawable uncheckedDrawable;
    /**
     * -1 in these three fields means nothing has been chosen yet.
     */
    private int selectedIndex = -1;
    private int orientationMode = 0;
    private Runnable autoHideTask = new Runnable() {
        @Override
        public void run() {
            PlayerActivity.hideControls(PlayerActivity.this);
        }
    };
    private Runnable updatePrevButtonTask = new Runnable() {
        @Override
        public void run() {
            PlayerActivity.getPrevButton(PlayerActivity.this).setEnabled(PlayerActivity.canGoPrevious(PlayerActivity.this));
        }
    };
    private boolean startPending = false;
    private int currentTab = 0;
    private boolean tabsInitialized = false;
    private boolean orientationLocked = false;


    static void setVideoPlayer(PlayerActivity activity, VideoPlayer videoPlayer) {
        activity.player = videoPlayer;
    }

    private void loadPreCinemaAd() {
        // adLoading stays true until onPreCinemaAdFinished. Both listener outcomes go through
        // runPreCinemaAdResult, with null standing for no ad.
        adLoading = true;
        // The pre-cinema view loads its own ad; it is made when ads run, with the first vendor's key.
        PlayerActivity.runPreCinemaAdResult(PlayerActivity.this,
                AdManager.isInitialized() ? AdManager.getVendorKey(0) : null);
    }

    private void clearPendingSource() {
        // -1 means no source switch is pending.
        pendingSourceIndex = -1;
        pendingUrl = null;
        uiHandler.post(hideSourceHintTask);
    }

    private void clearUiFlag(int flag) {
        // Clears only the given bits. For example, uiFlags 0b0110 with flag 0b0010 gives 0b0100.
        uiFlags = ~flag & uiFlags;
    }

    private void resetPlayback() {
        releasePlayer();
        Handler handler = playerHandler;
        // If the handler does not exist yet, the restart is only remembered through startPending.
        // The player has already been released either way.
        if (handler == null) {
            startPending = true;
            return;
        }
        // Any queued messages 0, 16 and 17 are dropped before a fresh 0 is sent, so exactly one of
        // these is pending afterwards.
        handler.removeMessages(0);
        playerHandler.removeMessages(16);
        playerHandler.removeMessages(17);
        playerHandler.sendEmptyMessage(0);
    }

    static Animation getCommentOutAnim(PlayerActivity activity) {
        return activity.commentOutAnim;
    }

    static void setPlayerHandler(PlayerActivity activity, PlayerHandler playerHandler) {
        activity.playerHandler = playerHandler;
    }

    /**
     * A tag equal to "all" matches any value. A null or empty array never matches, and null
     * entries are skipped.
     */
    private static boolean containsTag(String tagValue, String[] tags) {
        if (tags != null && tags.length > 0) {
            for (String tag : tags) {
                if (tag != null && (tag.equals("all") || tag.equals(tagValue))) {
                    return true;
                }
            }
        }
        return false;
    }

    private void hideControls() {
        // Returns early when controls are already hidden. This method does not set controlsHidden
        // itself.
        if (controlsHidden) {
            return;
        }
        // The lock button is hidden even when the screen is locked. When locked, the top and
        // bottom bars stay where they are and the auto-hide task is left scheduled.
        lockButton.setVisibility(View.GONE);
        if (screenLocked) {
            return;
        }
        topControls.startAnimation(hideTopAnim);
        bottomControls.startAnimation(hideBottomAnim);
        uiHandler.removeCallbacks(autoHideTask);
    }

    private void removeOverlayFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.G);
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            int anim = com.bravovio.comic.base.res.R.anim.i;
            transaction.setCustomAnimations(anim, anim).remove(fragment).commitAllowingStateLoss();
        }
    }

    static OrientationListener getDetailPanel(PlayerActivity activity) {
        return activity.detailPanel;
    }

    static SeekBar getProgressBar(PlayerActivity activity) {
        return activity.progressBar;
    }

    static void setSelectedIndex(PlayerActivity activity, int selectedIndex) {
        activity.selectedIndex = selectedIndex;
    }

    static void runHideLoading(PlayerActivity activity) {
        activity.hideLoading();
    }

    private Menu2 buildSettingsMenu(Bundle bundle) {
        PlayerActivity activity = this;
        return new Menu2.MenuBuilder().addTitle(getString(com.sysato.comic.base.ui.R.string.u))
                .addCustom(menu -> activity.loadMenuAndShow(bundle, menu)).addDivider()
                .addItem(getString(com.sysato.comic.base.ui.R.string.c), com.sysato.comic.base.ui.R.drawable.v,
                () -> activity.onCopyLinkConfirm(bundle))
                .addItem(getString(com.sysato.comic.base.ui.R.string.p), com.sysato.comic.base.ui.R.drawable.y,
                () -> activity.onBeginWatchConfirm(bundle)).build();
    }

    private void showAdCard() {
        com.bravovio.ad.video.AdCardView adCard = this.adCard;
        if (adCard != null) {
            // Shows the card parts along with the card and hides the control bar. hideAdCard also
            // hides the control bar.
            adCard.iconView.setVisibility(View.VISIBLE);
            this.adCard.titleView.setVisibility(View.VISIBLE);
            this.adCard.rippleView.setVisibility(View.VISIBLE);
            this.adCard.setVisibility(View.VISIBLE);
        }
        View controlBar = this.controlBar;
        if (controlBar != null) {
            controlBar.setVisibility(View.GONE);
        }
    }

    private void requestAudioFocus() {
        // The AudioManager is fetched lazily and kept. Focus is requested each time this runs, and
        // the listener ignores focus changes.
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        AudioManager manager = audioManager;
        if (manager != null) {
            manager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    static View getTopControls(PlayerActivity activity) {
        return activity.topControls;
    }

    static int getSeekTargetPosition(PlayerActivity activity) {
        return activity.seekTargetPosition;
    }

    static void setStartPending(PlayerActivity activity, boolean startPending) {
        activity.startPending = startPending;
    }

    private Menu2 buildShareMenu(Bundle bundle) {
        PlayerActivity activity = this;
        return new Menu2.MenuBuilder().addTitle(getString(com.sysato.comic.base.ui.R.string.u))
                .addCustom(menu -> activity.loadDownloadMenu(bundle, menu)).build();
    }

    private void hideAdCard() {
        View adCard = this.adCard;
        if (adCard != null) {
            adCard.setVisibility(View.GONE);
            this.adCard.iconView.setVisibility(View.GONE);
            this.adCard.rippleView.setVisibility(View.GONE);
            this.adCard.titleView.setVisibility(View.GONE);
        }
        View controlBar = this.controlBar;
        if (controlBar != null) {
            controlBar.setVisibility(View.GONE);
        }
    }

    private void resetDragFlags() {
        canResume = false;
        canPause = false;
        allowRotation = false;
    }

    static Animation getShowTopAnim(PlayerActivity activity) {
        return activity.showTopAnim;
    }

    static View getLoadingView(PlayerActivity activity) {
        return activity.loadingView;
    }

    static void setOrientationLocked(PlayerActivity activity, boolean orientationLocked) {
        activity.orientationLocked = orientationLocked;
    }

    static void runLoadBannerAd(PlayerActivity activity) {
        activity.loadBannerAd();
    }

    private void initPageWindow(int start, int end) {
        // appConfig and adSites are static, so they are loaded once per process. If the config is
        // still null, the next call tries again. adSites stays null when the config has no sites
        // string.
        if (cachedConfig == null) {
            ApiConfiguration config = UserApi.getUserInfoSync();
            cachedConfig = config;
            if (config != null) {
                ApiConfiguration.PlayStat section = config.play_stat;
                if (section != null) {
                    String sites = section.upload_sites;
                    if (sites != null) {
                        configTags = sites.split(",");
                    }
                }
            }
        }
        // The old player is released before the new segment window replaces currentSegment.
        releasePlayer();
        currentSegment = new ItemList(start, end);
    }

    private void resetPendingSource() {
        // Same reset as clearPendingSource: -1 with a null url means nothing is pending.
        pendingSourceIndex = -1;
        pendingUrl = null;
        uiHandler.post(hideSourceHintTask);
    }

    /**
     * Clears all state tied to the current source, so the next request starts at segment 0 with
     * zero buffered and accumulated time.
     */
    private void resetPlaybackState() {
        isPrepared = false;
        currentRequest = null;
        urls = null;
        segmentDurations = null;
        extras = null;
        segmentOffsets = null;
        currentSegmentIndex = 0;
        sourceList = null;
        accumulatedTime = 0;
        bufferedPosition = 0;
        bufferPercent = 0;
    }

    static Animation getHideTopAnim(PlayerActivity activity) {
        return activity.hideTopAnim;
    }

    static TextView getLoadingSpeedText(PlayerActivity activity) {
        return activity.loadingSpeedText;
    }

    static void setCurrentVolume(PlayerActivity activity, int currentVolume) {
        activity.currentVolume = currentVolume;
    }

    static void runPreCinemaAdResult(PlayerActivity activity, String result) {
        activity.onPreCinemaAdResult(result);
    }

    private ArrayList buildPlaybackMenu(Bundle bundle) {
        ArrayList list = new ArrayList<>();
        PlayerActivity activity = this;
        list.add(new Menu2.ActionItem(AppContext.getApplication().getString(com.sysato.comic.base.ui.R.string.v),
                com.sysato.comic.base.ui.R.drawable.share_facebook_icon, () -> activity.onShareDialogConfirm(bundle)));
        list.add(new Menu2.ActionItem(getString(com.sysato.comic.base.ui.R.string.x),
                com.sysato.comic.base.ui.R.drawable.F, () -> {
                    activity.onResumeEpisode();
                    return Unit.INSTANCE;
                }));
        return list;
    }

    private void onPreCinemaAdFinished() {
        adLoading = false;
        // The pre-cinema view is removed only once: the field is cleared before the view is taken
        // out of the layout, so a second call skips this block.
        if (this.preCinemaAd != null) {
            BannerAdView adView = this.adView;
            if (adView != null) {
                adDisabled = false;
                adView.setDisabled(false);
            }
            View preCinemaAd = this.preCinemaAd;
            this.preCinemaAd = null;
            preCinemaAd.setVisibility(View.GONE);
            rootLayout.removeView(preCinemaAd);
        }
        lockButton.setVisibility(View.VISIBLE);
        topControls.setVisibility(View.VISIBLE);
        bottomControls.setVisibility(View.VISIBLE);
        updateTitle();
        refreshControls();
        // Playback resumes from the current request on the current source when one exists.
        // Otherwise a full reload is posted.
        ScriptResult request = currentRequest;
        if (request != null) {
            playSource(sourceIndex, request);
        } else {
            uiHandler.post(refreshRunnable);
        }
    }

    private void savePlayHistory() {
        SourceListResult sourceList = this.sourceList;
        int index = sourceIndex;
        // History is written only when a video is loaded and sourceIndex points inside the source
        // list. The lines below also read comicInfo without a check, so it must be set by then.
        if (currentVideo != null && sourceList != null && index >= 0) {
            SourceListResult.SourceInfo[] sources = sourceList.sources;
            if (sources != null && index < sources.length) {
                // Progress is stored counted from the end of the list. With 10 episodes and
                // episodeIndex 2, the saved index is 10 - 2 - 1 = 7.
                PlayRecordRepository.INSTANCE.record(comicId, comicInfo.totalEpisodesCount - episodeIndex - 1);
                // episodePosition starts at -1, so this looks up position 0 until an episode is
                // chosen. If the episode is not cached, the history records id 0.
                ComicDetailEpisodesResult.Episode episode = EpisodeCache.findByIndex(cartoonId, episodePosition + 1);
                int episodeId = episode == null ? 0 : episode.id;
                ComicDetailResult.ComicDetail detail = comicInfo;
                int type = detail.type;
                String title = detail.title;
                int episodeIndex = this.episodeIndex;
                String coverUrl = detail.imgUrl;
                String author = detail.author;
                String sourceName = PlaybackSettings.episodeLabel(this, currentVideo, episodeIndex);
                int segmentStartTime = this.segmentStartTime;
                int accumulatedTime = this.accumulatedTime;
                int segmentIndex = currentSegmentIndex;
                ComicDetailResult.ComicDetail detail2 = comicInfo;
                // The saved position is the start of the current segment plus the time played
                // within it.
                HistoryRepository.INSTANCE.saveHistory(type, title, episodeIndex, coverUrl, author, sourceName, segmentStartTime + accumulatedTime, segmentIndex, accumulatedTime, detail2.id, episodePosition, detail2.status, episodeId);
                // The local history is always saved. Cloud sync runs only for a signed-in user.
                if (UserSession.hasAccessToken()) {
                    DormeNixSync.startSync();
                }
            }
        }
    }

    static int getBufferedPosition(PlayerActivity activity) {
        return activity.bufferedPosition;
    }

    static TextView getLoadingText(PlayerActivity activity) {
        return activity.loadingText;
    }

    static void setPlayerController(PlayerActivity activity, VideoPlayer playerController) {
        activity.player = playerController;
    }

    static void runStartLoading(PlayerActivity activity) {
        activity.startLoading();
    }


    private void closeGuide() {
        View view = guideView;
        // Runs only while the guide view exists. Closing it turns the guide off in preferences, so
        // it is not shown again.
        if (view != null) {
            view.setVisibility(View.GONE);
            rootLayout.removeView(guideView);
            PlaybackSettings.setShowTips(this, false);
            onGuideClosed();
        }
    }

    private void sendSeekMessage(int position) {
        Handler handler = playerHandler;
        if (handler == null) {
            return;
        }
        // Pending 34 and 35 messages are removed first, so only the latest seek position stays
        // queued. Without a handler the seek is dropped.
        handler.removeMessages(34);
        playerHandler.removeMessages(35);
        Message message = playerHandler.obtainMessage(34);
        message.arg1 = position;
        playerHandler.sendMessage(message);
    }

    static int getAccumulatedTime(PlayerActivity activity) {
        return activity.accumulatedTime;
    }

    static int getSelectedIndex(PlayerActivity activity) {
        return activity.selectedIndex;
    }

    static void setPlayMode(PlayerActivity activity, int playMode) {
        activity.playMode = playMode;
    }

    private void exitPlayer() {
        exitPage();
    }

    private void initAdCard() {
        // The card is added hidden. A card ad is requested only when comic detail is already
        // loaded.
        adCard = new com.bravovio.ad.video.AdCardView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.alignWithParent = true;
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.bottomMargin = (int) getResources().getDimension(com.sysato.comic.base.ui.R.dimen.J);
        adCard.setVisibility(View.GONE);
        adContainer.addView(adCard, params);
        adCard.titleView.setTextColor(getResources().getColor(com.bravovio.comic.base.res.R.color.m));
        adCard.titleView.setBackgroundDrawable(getResources().getDrawable(com.bravovio.comic.base.res.R.drawable.f));
        adCard.iconView.setBorderColor(getResources().getColor(com.sysato.comic.base.ui.R.color.i));
        adCard.rippleView.setColor(getResources().getColor(com.sysato.comic.base.ui.R.color.i));
        ComicDetailResult.ComicDetail detail = comicInfo;
        if (detail != null) {
            AdCacheManager.fetchEntranceConfig(this, "cartoon_id", detail.id, new callback.ResponseCallback());
        }
    }

    private void sendComment(String text) {
        // The keyboard is hidden before validation, so it closes even when the comment is
        // rejected.
        KeyboardUtils.hideKeyboard(getApplicationContext(), commentEditView);
        // Empty text or a missing comic detail gives the same toast. A text with sensitive words
        // gets its own toast and stays in the input. The input is cleared only after the post is
        // sent.
        if (!TextUtils.isEmpty(text) && comicInfo != null) {
            if (!containsSensitiveWords(text)) {
                VideoApi.postComment(comicInfo.id, text, commentPostCallback);
                commentInput.setText("");
            } else {
                ToastUtils.showShort(getString(com.bravovio.comic.base.res.R.string.x));
            }
        } else {
            ToastUtils.showShort(getString(com.bravovio.comic.base.res.R.string.y));
        }
    }

    static int getSeekStartPosition(PlayerActivity activity) {
        return activity.seekStartPosition;
    }

    static ImageView getActionIcon(PlayerActivity activity) {
        return activity.actionIcon;
    }

    static void setVideoId(PlayerActivity activity, int videoId) {
        activity.comicId = videoId;
    }

    static void runHandleCompletion(PlayerActivity activity) {
        activity.handleCompletion();
    }

    private void reloadDetail() {
        // Without comic detail there is nothing to reload, so the views are left untouched.
        if (comicInfo == null) {
            return;
        }
        reload();
        resetPlayerViews();
        loadDetail(detailId);
    }

    private void initCommentAnimations() {
        commentOutAnim = AnimationUtils.loadAnimation(this, com.bravovio.comic.base.res.R.anim.f);
        commentInAnim = AnimationUtils.loadAnimation(this, com.bravovio.comic.base.res.R.anim.g);
    }

    private void setBrightness(float value) {
        applyBrightness(value, true);
    }

    static TextView getSpeedText(PlayerActivity activity) {
        return activity.speedText;
    }

    static boolean isStartPending(PlayerActivity activity) {
        return activity.startPending;
    }

    static void setCurrentVideo(PlayerActivity activity, VideoInfoResult.VideoInfo currentVideo) {
        activity.currentVideo = currentVideo;
    }

    static void runHandleError(PlayerActivity activity) {
        activity.handleError();
    }

    private void disableKeyguard() {
        KeyguardManager.KeyguardLock lock = getKeyguardLock();
        if (lock != null) {
            lock.disableKeyguard();
        }
    }

    private void loadUserStatus() {
        // User status is requested only for a signed-in user with a loaded comic detail.
        if (UserSession.hasAccessToken()) {
            ComicDetailResult.ComicDetail detail = comicInfo;
            if (detail != null) {
                AccountApi.refreshSession(detailCallback);
            }
        }
    }

    private void applyBrightness(float value, boolean save) {
        // The window attributes and the system brightness are read once, on the first call, and
        // reused after that. systemBrightness is the setting divided by 100, so the -1 fallback
        // becomes -0.01.
        if (this.windowParams == null) {
            this.windowParams = getWindow().getAttributes();
            systemBrightness = Settings.System.getInt(getContentResolver(), "screen_brightness", -1) / 100.0F;
        }
        brightness = value;
        // Clamps to [0.01, 1.0], so the window brightness never reaches zero. For example, 1.3
        // becomes 1.0, and 0 or a negative value becomes 0.01.
        if (value >= 1.0F) {
            brightness = 1.0F;
        } else if (value <= 0.01F) {
            brightness = 0.01F;
        }
        this.windowParams.screenBrightness = brightness;
        getWindow().setAttributes(this.windowParams);
        // Only the clamped value is persisted, and only when save is true. setBrightness always
        // saves.
        if (save) {
            PlaybackSettings.setLastBrightness(this, brightness);
        }
    }

    static int getCurrentTab(PlayerActivity activity) {
        return activity.currentTab;
    }

    static int getSourceIndex(PlayerActivity activity) {
        return activity.sourceIndex;
    }

    static void setErrorCount(PlayerActivity activity, int errorCount) {
        activity.errorCount = errorCount;
    }

    static void runRequestResult(PlayerActivity activity, com.bravovio.web.RequestResult result) {
        activity.onRequestResult(result);
    }

    private void disableNavigation() {
        // Both flags are cleared before the prev-button update is posted, so the posted task reads
        // false.
        hasPrevious = false;
        hasNext = false;
        uiHandler.post(updatePrevButtonTask);
    }

    private void initCommentInput() {
        (commentEditView = (CommentEditView) findViewById(R.id.q))
                .measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        commentInput = commentEditView.getEditView();
        commentEditView.setSendClickListener(sendCommentClickListener);
        commentEditView.setVisibility(View.GONE);
        commentInput.setVisibility(View.GONE);
        commentInput.setEnabled(true);
        // The input never takes focus directly. A tap opens the edit dialog for a signed-in user,
        // and otherwise starts login.
        commentInput.setFocusable(false);
        commentInput.setClickable(true);
        commentInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UserSession.hasAccessToken()) {
                    PlayerActivity.this.showEditDialog("edit_dialog_tag");
                } else {
                    PlayerActivity.this.startLogin();
                }
            }
        });
    }

    // mode 0 fills the screen, mode 2 keeps the video's own size, any other mode fits it keeping the ratio
    private void fitVideoInLayout(int mode) {
        // Nothing is sized until the video reports non-zero dimensions and the root layout has
        // been measured. Otherwise the divisions below would divide by zero.
        if (videoWidth != 0 && videoHeight != 0) {
            // The layout is treated as landscape: longSide becomes the target width and the
            // shorter side the target height, whatever the current orientation.
            int width = rootLayout.getWidth();
            int height = rootLayout.getHeight();
            int longSide;
            if (width > height) {
                longSide = width;
            } else {
                longSide = height;
            }
            if (width > height) {
                width = height;
            }
            if (longSide > 0 && width > 0) {
                int videoWidth = this.videoWidth;
                int videoHeight = this.videoHeight;
                if (mode != 0) {
                    if (mode != 2) {
                        // Compares the aspect ratios by cross-multiplying, so no floating point is
                        // needed. For a 640x480 video in a 1920x1080 root: 1920*480 = 921600 and
                        // 640*1080 = 691200. The video is narrower, so it gets 691200/480 = 1440
                        // by 1080.
                        int scaledHeight = longSide * videoHeight;
                        int scaledWidth = videoWidth * width;
                        if (scaledHeight > scaledWidth) {
                            setVideoSize(scaledWidth / videoHeight, width);
                        } else {
                            // Wider or equal ratio: use the full width and derive the height. A
                            // 1280x720 video in 1920x1080 gives 1920 by 1382400/1280 = 1080.
                            setVideoSize(longSide, scaledHeight / videoWidth);
                        }
                    } else {
                        setVideoSize(videoWidth, videoHeight);
                    }
                } else {
                    setVideoSize(longSide, width);
                }
            }
        }
    }

    static boolean isGestureActive(PlayerActivity activity) {
        return activity.gestureActive;
    }

    static int getCurrentVolume(PlayerActivity activity) {
        return (int) activity.currentVolume;
    }

    static void setOrientationMode(PlayerActivity activity, int orientationMode) {
        activity.orientationMode = orientationMode;
    }

    static void runBufferingStart(PlayerActivity activity) {
        activity.onBufferingStart();
    }

    private void hideCommentInput() {
        commentInput.clearFocus();
        KeyboardUtils.hideKeyboard(getApplicationContext(), commentEditView);
        commentOutAnim.setAnimationListener(commentHideAnimListener);
        commentEditView.startAnimation(commentOutAnim);
    }

    private void initNoticeView() {
        ComicDetailResult.ComicDetail detail = comicInfo;
        if (detail == null) {
            return;
        }
        if (!TextUtils.isEmpty(detail.notice)) {
            noticeText.setVisibility(View.VISIBLE);
        }
    }

    private void refreshNavigation() {
        // The flags are computed here, before the button updates are posted, so the tasks read
        // these values.
        hasPrevious = hasPrevSegment();
        hasNext = hasNextSegment();
        uiHandler.post(updatePrevButtonTask);
        uiHandler.post(updateNextButtonTask);
    }

    static TextView getSeekText(PlayerActivity activity) {
        return activity.seekText;
    }


    static void runSwitchEpisode(PlayerActivity activity, int episode) {
        activity.switchEpisode(episode);
    }

    static void runBufferingEnd(PlayerActivity activity) {
        activity.onBufferingEnd();
    }

    private void refreshBannerAd(boolean enabled) {
        // An existing banner is destroyed if an ad was already shown or banners are being turned
        // off. adShown is then reset in every case.
        if (adShown || !enabled) {
            com.bravovio.ad.BannerAdView bannerAd = this.bannerAd;
            if (bannerAd != null) {
                bannerAd.releaseBanner();
                rootLayout.removeView(this.bannerAd);
                this.bannerAd = null;
            }
        }
        adShown = false;
        // A new banner is loaded only when enabled and none is left after the block above.
        if (enabled && this.bannerAd == null) {
            loadBannerAd();
        }
    }

    private void initDrawables() {
        checkedDrawable = getResources().getDrawable(com.bravovio.comic.base.res.R.drawable.G);
        uncheckedDrawable = getResources().getDrawable(com.bravovio.comic.base.res.R.drawable.h);
    }

    private void showChangeProgress(int progress) {
        ShowChangeLayout layout = changeLayout;
        if (layout == null) {
            return;
        }
        // Any progress of zero or below gets the second icon. Both positive ranges use the same
        // one.
        if (progress >= 50) {
            layout.setImageResource(R.drawable.d);
        } else if (progress > 0) {
            layout.setImageResource(R.drawable.d);
        } else {
            layout.setImageResource(R.drawable.c);
        }
        changeLayout.setProgress(progress);
        changeLayout.showAndHide();
    }

    static EditText getCommentInput(PlayerActivity activity) {
        return activity.commentInput;
    }
    private FrameLayout danmakuContainer;
    private int historyId;
    private View bottomPanel;
    private ImageView feedbackButton;
    private ImageView menuMoreButton;
    private boolean playInfoLoaded;
    private ImageView rewardButton;
    private ImageView menuOptionButton;
    private boolean danmakuEnabled;
    private ImageView menuToolButton;
    private int seekTarget;
    private ImageView nextEpisodeButton;
    private int[] extraOffsets;
    private int currentIndex;
    private TextView statusText;
    private int openCount;
    private TextView danmakuToggle;
    private int backupIndex;
    private AdPreCinemaView videoAd;
    private int segmentOffset;
    private LatestComment latestComment;
    private boolean adsBlocked;
    private RelativeLayout adContainer2;
    private boolean videoAdBlocked;
    private int gestureMode;
    private boolean adsReady;
    private boolean playerThreadRunning;
    public boolean useOwnAds;
    private DanmakuController danmakuController;
    public boolean useCustomVideoAd;
    private DanmakuView danmakuView;
    private int hintHeight;
    private boolean hasStarted;
    private View loadingProgress;
    private int controlBarMarginPx;
    private int controlBarHeightPx;
    private TextView bufferText;
    private View gesturePanel;
    private TextView bufferView;
    private TextView gestureTitle;
    private TextView gestureValue;
    private PayButtonsHolder payButtonsHolder;
    private float initialVolume;
    private int screenMode = -1;
    private boolean payPanelShowing = false;
    protected int lastEpisodeIndex = -1;
    private int startEpisodeIndex = -1;
    private int selectedQuality = -1;
    private boolean initialized = false;
    private Runnable guideLayoutTask = new Runnable() {
        @Override
        public void run() {
            PlayerActivity.runLayoutGuide(PlayerActivity.this);
        }
    };
    private View.OnClickListener guideClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PlayerActivity.runDismissGuide(PlayerActivity.this);
        }
    };
    private View.OnClickListener nextEpisodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The next episode is prepared before it is played.
            PlayerActivity.runPrepareNext(PlayerActivity.this);
            PlayerActivity.runPlayNext(PlayerActivity.this);
        }
    };
    public boolean latestCommentEnabled = true;

    // Runs the player handler on a looper of its own.
    private class PlayerThread extends Thread {
        @Override
        public void run() {
            // prepare() gives this thread a looper, and loop() below blocks until that looper is
            // quit in quitPlayerThread.
            Looper.prepare();
            playerLooper = Looper.myLooper();
            PlayerActivity.setPlayerHandler(PlayerActivity.this, new PlayerHandler());
            // A play-info load asked for before playerHandler existed is only flagged as pending.
            // It runs here once, right after the handler is set, and the flag is cleared first so
            // it cannot run twice.
            if (PlayerActivity.isLoadPending(PlayerActivity.this)) {
                PlayerActivity.setLoadPending(PlayerActivity.this, false);
                PlayerActivity.startLoad(PlayerActivity.this);
            }
            Looper.loop();
        }
    }

    /**
     * Package-level static accessors let the nested listeners and handler classes reach this
     * activity's private state.
     */
    static FrameLayout danmakuContainerOf(PlayerActivity activity) {
        return activity.danmakuContainer;
    }

    static void runUpdateLayout(PlayerActivity activity) {
        activity.updateLayout();
    }

    private void restorePlaybackUi() {
        payPanelShowing = false;
        payButtonsHolder.hide();
        playButton.setVisibility(View.VISIBLE);
        controlPanel.setVisibility(View.VISIBLE);
        bottomPanel.setVisibility(View.VISIBLE);
        updateMenuButtons();
        updatePlayState();
        // With a play request still held, the controls are hidden at once. Otherwise the hint is
        // posted instead.
        if (currentRequest != null) {
            hideControls();
        } else {
            handler.post(showHintTask);
        }
    }

    private void setupLatestComment() {
        latestComment = new LatestComment(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.bottomMargin = (int) getResources().getDimension(com.sysato.comic.base.ui.R.dimen.latest_comment_margin_bottom);
        // Starts hidden; whether it later shows by itself depends on latestCommentEnabled.
        latestComment.setVisibility(View.GONE);
        adContainer2.addView(latestComment, params);
        latestComment.setAutoShow(latestCommentEnabled);
    }

    private void updateVideoSize(int width, int height) {}

    static void runHandleBack(PlayerActivity activity) {
        activity.handleBack();
    }

    static void runOnPlayInfoLoaded(PlayerActivity activity, int requestId, VideoInfoResult.VideoInfo info) {
        activity.onPlayInfoLoaded(requestId, info);
    }

    private void onReleaseRequested() {
        releasePlayer();
    }

    private void setupAds() {
        // Ad-free users never get a banner or a video ad. Otherwise the user setting, the app
        // config, adsBlocked and adsReady must all allow ads.
        if (UserSession.isVip()) {
            return;
        }
        if (AdManager.isInitialized() && AdManager.isInitialized() && !adsBlocked && adsReady) {
            bannerAd = new BannerAdView(this).setVideoId(comicId);
            bannerAd.setAdKey(RequestCodes.getBannerSlot());
            if (useOwnAds) {
                bannerAd.setAdId("1kxun");
            }
            bannerAd.setListener(bannerListener);
            bannerAd.setPosition("player");
            bannerAd.setDisabled(adDisabled);
            adContainer.addView(bannerAd);
            // At most one video ad per activity: it is created only while videoAd is still null.
            if (!videoAdBlocked && videoAd == null) {
                videoAd = new AdPreCinemaView(this).setVideoId(comicId);
                videoAd.setPosition("player");
                if (useCustomVideoAd) {
                    videoAd.setAdKey(AdManager.getVendorKey(0));
                }
                rootLayout.addView(videoAd);
                videoAd.setListener(new AdListener() {
                    @Override
                    public void onAdClicked(String url) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("cartoon_id", PlayerActivity.this.cartoonId);
                        bundle.putString("url", url);
                        SpmReporter.reportEvent("player_videoad_action.0", bundle);
                        AppRouter.openUrlWithSpmId(PlayerActivity.this.getApplicationContext(), url, SpmReporter.buildMainSpm("player_videoad_action.0"));
                    }

                    @Override
                    public void onAdShown(int adType) {}

                    public void onAdProgress(int position, int duration) {}

                    @Override
                    public void onAdClosed(int adType) {
                        PlayerActivity.saveWatchHistory(PlayerActivity.this);
                        PlayerActivity.this.finish();
                    }

                    @Override
                    public void onAdFailed(int adType, int code) {}

                    public void onAdReceived(int adType) {}

                    @Override
                    public void onAdStateChanged(int adType, boolean started) {}

                    public void onAdSkip(int adType) {}
                });
                videoAd.showAd();
            }
        }
    }


    static void runUpdateEpisodeInfo(PlayerActivity activity) {
        activity.updateEpisodeInfo();
    }

    static void runRefreshSourceViews(PlayerActivity activity) {
        activity.refreshSourceViews();
    }

    /**
     * Fallback order on a failed open: first retry within the current URL list while openCount is
     * under 2, then move to the next backup list, then to the next source, and only then run
     * network analysis and show the error dialog.
     */
    private void switchBackup() {
        // Progress is recorded before any retry, tagged "open_backup" once a backup list is in use
        // and "open_url" while still on the primary list.
        if (urls != null && urls.length > 0) {
            recordWatchProgress(backupIndex >= 0 ? "open_backup" : "open_url", 0);
        }
        if (urls != null && urls.length > 0 && openCount < 2) {
            openNextSource();
        } else {
            if (currentRequest != null && currentRequest.backupUrls != null) {
                // backupIndex only grows, so each backup list is tried at most once per request. A
                // null entry is skipped over to the source fallback rather than tried again.
                backupIndex++;
                if (backupIndex < currentRequest.backupUrls.length) {
                    urls = currentRequest.backupUrls[backupIndex];
                    if (urls != null) {
                        // extraOffsets is only ever enlarged. A shorter list reuses the larger
                        // array, so slots past urls.length may keep old values.
                        if (extraOffsets == null || extraOffsets.length < urls.length) {
                            extraOffsets = new int[urls.length];
                        }
                        openCount = 0;
                        playSource(firstSegmentOf(currentRequest));
                        return;
                    }
                }
            }
            if (episodeIndex >= 0 && detail != null) {
                // Sources are tried in a cycle: with 3 sources and currentEpisodeIndex 2 the next
                // is 0. Reaching episodeIndex again means every source has been tried, so the code
                // falls through to the error path.
                int index = (currentEpisodeIndex + 1) % detail.sources.length;
                if (index != episodeIndex) {
                    selectSource(index, null);
                    return;
                }
            }
            if (urls != null && currentIndex >= 0 && currentIndex < urls.length) {
                NetAnalysis.start(urls[currentIndex], comicId, chapterIndex);
            }
            handler.post(showErrorDialogTask);
        }
    }

    private void showEpisodeHint() {
        if (!AccessChecker.isVideoItem(comicInfo)) {
            return;
        }
        // No hint once the saved value for this title reaches episodesCount - 1.
        if (UserSettings.getIntPref(getApplicationContext(), comicInfo.title) >= comicInfo.episodesCount - 1) {
            return;
        }
        commentBar = new LinearLayout(this);
        commentBar.setOrientation(LinearLayout.VERTICAL);
        commentBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bufferText = new TextView(this);
        bufferText.setTextColor(-1);
        bufferText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(com.sysato.comic.base.ui.R.dimen.hint_text_size));
        bufferText.setText(getResources().getString(com.bravovio.comic.base.res.R.string.episode_count_hint, comicInfo.episodesCount));
        bufferText.setTextColor(getResources().getColor(com.bravovio.comic.base.res.R.color.hint_text));
        bufferText.setBackgroundResource(com.bravovio.comic.base.res.R.drawable.hint_bubble_top);
        bufferText.setGravity(Gravity.CENTER);
        commentBar.addView(bufferText, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bufferView = new TextView(this);
        bufferView.setTextColor(-1);
        bufferView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(com.sysato.comic.base.ui.R.dimen.hint_text_size));
        bufferView.setText(getResources().getString(com.bravovio.comic.base.res.R.string.episode_count_hint, comicInfo.episodesCount));
        bufferView.setBackgroundResource(com.bravovio.comic.base.res.R.drawable.hint_bubble_bottom);
        bufferView.setTextColor(getResources().getColor(com.bravovio.comic.base.res.R.color.hint_text));
        // The second bubble has the same text but stays invisible. It still takes up space, so the
        // measured height covers both bubbles.
        bufferView.setVisibility(View.INVISIBLE);
        bufferView.setGravity(Gravity.CENTER);
        commentBar.addView(bufferView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // UNSPECIFIED lets the bar report its natural height before it is attached, which the
        // offset below needs.
        commentBar.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        hintHeight = commentBar.getMeasuredHeight();
        int[] loc1 = new int[2];
        tabLayout.getLocationOnScreen(loc1);
        int[] loc2 = new int[2];
        adContainer2.getLocationOnScreen(loc2);
        // Centers the bar on the tab strip relative to adContainer2. With the tabs at y 800, the
        // container at y 200, tabs 100 high and the bar 80 high, the top is 600 + 50 - 40 = 610.
        // This needs tabLayout laid out already, or the screen locations are 0.
        int offset = (loc1[1] - loc2[1]) + (tabLayout.getMeasuredHeight() / 2) - (commentBar.getMeasuredHeight() / 2);
        hintTopMargin = offset;
        // Starts five ninths across the screen: 1080px wide gives 600px. It is applied as padding,
        // not as a margin.
        int offset2 = (screenWidth * 5) / 9;
        hintLeftMargin = offset2;
        commentBar.setPadding(offset2, offset, 0, 0);
        adContainer2.addView(commentBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bufferText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerActivity.episodePagerOf(PlayerActivity.this).setCurrentItem(1);
            }
        });
        bufferView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerActivity.episodePagerOf(PlayerActivity.this).setCurrentItem(1);
            }
        });
    }

    private void setVolume(float volume) {
        applyVolume(volume, true);
    }

    static ViewPager episodePagerOf(PlayerActivity activity) {
        return activity.episodePager;
    }

    static FrameLayout playerContainerOf(PlayerActivity activity) {
        return activity.playerContainer;
    }

    static void runStartPlayback(PlayerActivity activity, int first, int second, boolean flag1, boolean flag2, boolean flag3) {
        activity.loadEpisodeSegment(first, second, flag1, flag2, flag3);
    }

    static void runOnSourceSelected(PlayerActivity activity, int index) {
        activity.onSourceSelected(index);
    }

    private void quitPlayerThread() {
        playerThreadRunning = false;
        // Destroying the banner is posted to handler instead of done here, so it runs on handler's
        // thread rather than the calling one.
        handler.post(dismissBannerRunnable);
        stopProgressUpdates();
        ScriptLoader.releaseScript(currentRequest);
        // Clearing the loaded flag and the request before quitting means later callers see that no
        // play info is held.
        playInfoLoaded = false;
        currentRequest = null;
        // myLooper() is the looper of the calling thread, so this ends PlayerThread's loop only
        // when called on that thread.
        Looper looper = Looper.myLooper();
        if (looper != null) {
            looper.quit();
        }
        // Nulled last; requestProgressUpdate treats a null playerHandler as the thread having
        // stopped and sends nothing.
        playerHandler = null;
    }

    private void initViews() {
        // Runs once per activity instance; later calls return at once.
        if (initialized) {
            return;
        }
        boolean danmakuOn = true;
        initialized = true;
        ComicDetailResult.ComicDetail comic = comicInfo;
        if (comic != null) {
            comicId = comic.id;
        }
        if (comic != null) {
            int index = chapterIndex;
            // A chapterIndex within 0..latestEpisodeIndex is used as given. Otherwise the saved
            // play record decides, and with no record playback starts at episode 0. episodeNumber
            // is always the index plus 1, so index 4 shows episode 5.
            if (index >= 0 && index <= (comic.episodesCount - 1)) {
                episodeNumber = index + 1;
                startEpisodeIndex = index;
                lastEpisodeIndex = index;
            } else {
                PlayRecord record = HistoryRepository.INSTANCE.findHistory(historyId, -1);
                if (record != null) {
                    int recordIndex = record.episode;
                    chapterIndex = recordIndex;
                    episodeNumber = recordIndex + 1;
                    startEpisodeIndex = recordIndex;
                    lastEpisodeIndex = recordIndex;
                } else {
                    chapterIndex = 0;
                    episodeNumber = 1;
                    startEpisodeIndex = 0;
                    lastEpisodeIndex = 0;
                }
            }
        }
        bindComic(comicId);
        EpisodeCache.addProtected(comicId);
        // The thread starts before the views below exist. Any load it runs first must not touch
        // them until loadDetailTask, posted later, has run.
        new PlayerThread().start();
        danmakuView = new DanmakuView(this);
        danmakuController = new DanmakuController(this, danmakuView);
        danmakuController.setListener(this);
        batteryMonitor = new BatteryMonitor(this);
        headerView = findViewById(R.id.player_header);
        headerView.setVisibility(View.GONE);
        changeLayout = (ShowChangeLayout) findViewById(R.id.show_change_layout);
        // Overwritten below for comics with danmaku support, where the mode is forced to 1 only
        // for a logged-in user with danmaku permission.
        danmakuEnabled = DanmakuSettings.getMode() == 1;
        danmakuToggle = (TextView) findViewById(R.id.danmaku_toggle);
        danmakuToggle.setOnClickListener(danmakuToggleListener);
        fullscreenButton = (ImageView) findViewById(R.id.fullscreen_button);
        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only toggles between fixed landscape and fixed portrait. Any other requested
                // orientation, such as unspecified, leaves the click without effect.
                if (PlayerActivity.this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    PlayerActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (PlayerActivity.this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    PlayerActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        });
        toolbarView = findViewById(R.id.player_toolbar);
        toolbarView.setVisibility(View.GONE);
        rootLayout = (ConstraintLayout) findViewById(R.id.root_layout);
        gestureLayout = (PlayerGestureFrameLayout) findViewById(R.id.gesture_layout);
        gestureLayout.setVideoGestureListener(gestureListener);
        playerContainer = (FrameLayout) findViewById(R.id.player_container);
        surfaceContainer = (FrameLayout) findViewById(R.id.surface_container);
        adContainer = (FrameLayout) findViewById(R.id.ad_container);
        playerThreadRunning = true;
        isCompleted = false;
        adsReady = false;
        videoAdBlocked = false;
        loadingLayout = findViewById(R.id.loading_layout);
        loadingProgress = findViewById(R.id.loading_progress);
        loadingText = (TextView) findViewById(R.id.loading_text);
        controlPanel = findViewById(R.id.control_panel);
        currentTimeView = (TextView) findViewById(R.id.current_time);
        currentTimeView.setText(TimeFormatUtils.formatClock(0L));
        durationView = (TextView) findViewById(R.id.duration);
        durationView.setText(TimeFormatUtils.formatClock(0L));
        statusText = (TextView) findViewById(R.id.status_text);
        lockButton = (ImageView) findViewById(R.id.lock_button);
        lockButton.setOnClickListener(lockToggleListener);
        playButton = (ImageView) findViewById(R.id.play_button);
        playButton.setOnClickListener(playClickListener);
        // dp to pixels by display density: at density 3.0, 10dp is 30px and 60dp is 180px.
        controlBarMarginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0F, getResources().getDisplayMetrics());
        controlBarHeightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60.0F, getResources().getDisplayMetrics());
        nextEpisodeButton = (ImageView) findViewById(R.id.next_button);
        nextEpisodeButton.setOnClickListener(nextEpisodeClickListener);
        progressBar = (SeekBar) findViewById(R.id.seek_bar);
        progressBar.setOnSeekBarChangeListener(seekBarListener);
        // Max stays 0 until a duration is known, so the bar cannot be dragged before then.
        progressBar.setMax(0);
        progressBar.setProgress(0);
        bottomPanel = findViewById(R.id.bottom_panel);
        findViewById(R.id.back_button).setOnClickListener(backClickListener);
        titleView = (TextView) findViewById(R.id.title);
        menuOptionButton = (ImageView) findViewById(R.id.menu_option);
        menuOptionButton.setOnClickListener(optionMenuListener);
        menuMoreButton = (ImageView) findViewById(R.id.menu_more);
        menuMoreButton.setOnClickListener(moreMenuListener);
        feedbackButton = (ImageView) findViewById(R.id.menu_feedback);
        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpmReporter.reportClick("player_video.menu_feedback.0", PlayerActivity.buildSpmBundle(PlayerActivity.this));
                // The episode cache is looked up by chapterIndex + 1, the 1-based episode number.
                // When it is not cached, feedback is sent with episode id -1.
                ComicDetailEpisodesResult.Episode episode = EpisodeCache.findByIndex(PlayerActivity.getComicId(PlayerActivity.this),
                        PlayerActivity.getChapterIndex(PlayerActivity.this) + 1);
                if (episode != null) {
                    PlayerActivity activity = PlayerActivity.this;
                    activity.showFeedback(PlayerActivity.getComicId(activity), episode.id);
                } else {
                    PlayerActivity activity = PlayerActivity.this;
                    activity.showFeedback(PlayerActivity.getComicId(activity), -1);
                }
            }
        });
        menuToolButton = (ImageView) findViewById(R.id.menu_tool);
        menuToolButton.setOnClickListener(toolMenuListener);
        rewardButton = (ImageView) findViewById(R.id.menu_reward);
        rewardButton.setOnClickListener(rewardClickListener);
        gesturePanel = findViewById(R.id.gesture_panel);
        gestureTitle = (TextView) findViewById(R.id.gesture_title);
        gestureValue = (TextView) findViewById(R.id.gesture_value);
        danmakuContainer = (FrameLayout) findViewById(R.id.danmaku_container);
        danmakuContainer.addView(danmakuView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        View payLayout = findViewById(R.id.pay_layout);
        payLayout.findViewById(R.id.pay_back_button).setOnClickListener(backClickListener);
        payButtonsHolder = new PayButtonsHolder(payLayout);
        ComicDetailResult.ComicDetail currentComic = comicInfo;
        if (currentComic != null) {
            if (currentComic.danmakuSupported) {
                DanmakuSettings.setMode(UserSession.isLoggedIn() ? 1 : 0);
                if (DanmakuSettings.getMode() != 1) {
                    danmakuOn = false;
                }
                danmakuEnabled = danmakuOn;
                danmakuToggle.setText(danmakuOn ? R.string.danmaku_on : R.string.danmaku_off);
                danmakuToggle.setVisibility(View.VISIBLE);
            } else {
                danmakuToggle.setVisibility(View.GONE);
            }
        }
        fadeInAnim = AnimationUtils.loadAnimation(this, com.bravovio.comic.base.res.R.anim.fade_in);
        fadeInAnim.setAnimationListener(animationListener);
        fadeOutAnim = AnimationUtils.loadAnimation(this, com.bravovio.comic.base.res.R.anim.fade_out);
        fadeOutAnim.setAnimationListener(animationListener);
        slideInAnim = AnimationUtils.loadAnimation(this, com.bravovio.comic.base.res.R.anim.slide_in);
        slideInAnim.setAnimationListener(animationListener);
        slideOutAnim = AnimationUtils.loadAnimation(this, com.bravovio.comic.base.res.R.anim.slide_out);
        slideOutAnim.setAnimationListener(animationListener);
        initGestureViews();
        loadingText.setText(R.string.loading_video);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.VISIBLE);
        // Posted rather than called, so the detail load and progress updates start after initViews
        // has returned.
        handler.post(loadDetailTask);
        handler.post(progressUpdater);
        hasStarted = false;
        playInfoLoaded = false;
        initEpisodeViews();
        if (PlaybackSettings.showTips) {
            guideView = LayoutInflater.from(this).inflate(R.layout.player_guide, rootLayout, false);
            rootLayout.addView(guideView);
            guideView.setOnClickListener(guideClickListener);
            // Posted to controlPanel so the guide is laid out only after the control panel has
            // been measured.
            controlPanel.post(guideLayoutTask);
        } else {
            onGuideSkipped();
        }
        updateLayout();
        initStatusBar();
        applyWindowInsets(rootLayout);
        PageObserver observer = new PageObserver(this, "8");
        getLifecycle().addObserver(observer);
    }

    private void applyVolume(float volume, boolean save) {
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Captured only on the first call, so initialVolume keeps the stream volume from
            // before this activity first changed it.
            initialVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        currentVolume = volume;
        int max = maxVolume;
        // Clamped to 0..maxVolume, then cut to an int: 7.8 with a maximum of 15 sets level 7,
        // while 20 sets 15.
        if (volume > max) {
            currentVolume = max;
        } else if (volume < 0.0F) {
            currentVolume = 0.0F;
        }
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) currentVolume, 0);
        if (save) {
            // The clamped value is saved, not the requested one.
            PlaybackSettings.setLastVolume(this, currentVolume);
        }
    }

    static void runUpdatePlayButton(PlayerActivity activity) {
        activity.updatePlayButton();
    }

    static void runUpdateProgressViews(PlayerActivity activity) {
        activity.updateProgressViews();
    }

    private void loadEpisode() {
        // -1 clears any seek target left over from the previous episode.
        seekTarget = -1;
        chapterIndex = episodeNumber - 1;
        PlayRecordRepository.INSTANCE.record(comicId, startEpisodeIndex);
        PlayRecord record = HistoryRepository.INSTANCE.findHistory(historyId, chapterIndex);
        if (record != null) {
            // A negative saved position restarts the episode from the first segment.
            if (record.total_position < 0) {
                record.total_position = 0;
                record.url_position = 0;
                record.url_index = 0;
            }
            int position = record.total_position;
            int offset = record.url_position;
            // Seek position is relative to the start of the saved segment: a record with position
            // 95000 and segmentOffset 60000 gives a seek of 35000 within segment
            // record.url_index.
            seekPosition = position - offset;
            segmentOffset = offset;
            currentIndex = record.url_index;
        } else {
            segmentOffset = 0;
            seekPosition = 0;
            currentIndex = 0;
        }
        setLoadingText(R.string.loading_video);
        VideoApi.requestComicChapters(comicId, true, RequestCodes.DETAIL_REQUEST, detailCallback);
    }

    private void setupEpisodePager() {
        episodeAdapter = new TabPagerAdapter(getSupportFragmentManager());
        // The listener is attached before the adapter, so page changes made while setting up are
        // also reported.
        episodePager.addOnPageChangeListener(pageChangeListener);
        episodePager.setAdapter(episodeAdapter);
        // Keeps up to 5 pages on each side alive so switching tabs does not rebuild them.
        episodePager.setOffscreenPageLimit(5);
        tabLayout.setViewPager(episodePager);
        // Pager and tab strip are both set to currentTabIndex so they start in agreement.
        episodePager.setCurrentItem(currentTabIndex);
        tabLayout.setCurrentTab(currentTabIndex);
        updateTabTitles();
    }

    private void shareFromMore(Bundle bundle) {
        SpmReporter.reportClick("player_video.dialog_more_share.0", bundle);
        ComicDetailResult.ComicDetail comic = comicInfo;
        // comicInfo must already be loaded; this reads its title and share URL without a null
        // check.
        shareComic(comic.title, comic.shareUrl);
        reportShareSource("more");
        SpmReporter.reportEvent("player_video.dialog_more_share.0", null);
    }

    static int selectedQualityOf(PlayerActivity activity) {
        return activity.selectedQuality;
    }

    /**
     * The order matches the tab positions used by the tab listener: 0 detail, 1 catalog, 2
     * interact.
     */
    private long startTimeMillis;
    private View topControlBar;
    private View bottomControlBar;
    private TextView titleTextView;
    /**
     * Set to 1 while a source is opening, 2 on resume and 3 on pause. Only -1, 0 and 1 accept new
     * source data.
     */
    private int pendingSiteIndex;
    private HashMap extras2;
    private TextView tabHintView;
    private int baseOffset;
    private AdPreCinemaView preRollAd;
    private boolean isAdLoaded;
    private boolean bannerDisabled;
    private TextView speedHintView;
    private int videoDuration;
    private TextView progressHintView;
    private boolean resumeOnStart;
    private int inputMode;
    private TextView statusTextView;
    private Animation topBarShowAnim;
    private Animation hideAnim;
    private Animation showAnim;
    private PopupWindow popupWindow;
    private Animation bottomBarShowAnim;
    private int orientation;
    private LinearLayout tabContainer;
    /**
     * -1 means no source kind has been chosen yet; playSegment then sets the data source directly.
     */
    private int pendingEpisodeIndex = -1;
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            retryPlayback(PlayerActivity.this);
        }
    };
    private Runnable showPauseIconTask = new Runnable() {
        @Override
        public void run() {
            getPlayButton(PlayerActivity.this).setImageResource(R.drawable.ic_player_pause);
            if (getDanmakuView(PlayerActivity.this) != null) {
                getDanmakuView(PlayerActivity.this).resume();
            }
        }
    };
    private Runnable showPlayIconTask = new Runnable() {
        @Override
        public void run() {
            getPlayButton(PlayerActivity.this).setImageResource(R.drawable.ic_player_play);
        }
    };
    private View.OnClickListener inputCloseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            closeInputPanel(PlayerActivity.this);
            resumePlayback(PlayerActivity.this);
        }
    };
    private View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            callSendComment(PlayerActivity.this);
            clearCommentInput(PlayerActivity.this);
            PlayerActivity.this.hideSoftKeyboard();
        }
    };
    public boolean isSortAscending = true;

    static void callSendComment(PlayerActivity activity) {
        activity.sendComment(activity.commentInput.getText().toString());
    }

    private void showFloatAd() {
        adView2.setVisibility(View.VISIBLE);
        // The title is INVISIBLE rather than GONE, so it keeps its space until it slides in after
        // the bounce.
        adView2.titleView.setVisibility(View.INVISIBLE);
        adView2.iconView.setVisibility(View.VISIBLE);
        adView2.rippleView.setVisibility(View.VISIBLE);

        SpringForce springForce = new SpringForce(0.0F).setDampingRatio(0.4F).setStiffness(200.0F);
        final SpringAnimation springAnimation = new SpringAnimation(adView2, DynamicAnimation.TRANSLATION_X)
                .setSpring(springForce)
                .addEndListener(new DynamicAnimation.OnAnimationEndListener() {
                    @Override
                    public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
                        // The title is revealed, and the waiting flag cleared, only when tab 1 is
                        // not the current tab.
                        if (getCurrentTab(PlayerActivity.this) != 1) {
                            getAdCardView(PlayerActivity.this).titleView.setVisibility(View.VISIBLE);
                            TranslateAnimation translateAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                                    0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F,
                                    Animation.RELATIVE_TO_SELF, 0.0F);
                            AlphaAnimation alphaAnimation = new AlphaAnimation(0.3F, 1.0F);
                            translateAnim.setDuration(300L);
                            alphaAnimation.setDuration(300L);
                            AnimationSet animationSet = new AnimationSet(true);
                            animationSet.addAnimation(translateAnim);
                            animationSet.addAnimation(alphaAnimation);
                            getAdCardView(PlayerActivity.this).titleView.startAnimation(animationSet);
                            setWaitingAd(PlayerActivity.this, false);
                        }
                    }
                });
        // The card slides in from one own width to the right. At the same time it scales up from
        // 20% around its center and fades from 0.3 to full opacity, all over 300 ms.
        TranslateAnimation translateAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF,
                0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.2F, 1.0F, 0.2F, 1.0F,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.3F, 1.0F);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                refreshProgress(PlayerActivity.this);
                // bounce the card once the slide-in has finished
                springAnimation.cancel();
                springAnimation.setStartVelocity(-70.0F);
                springAnimation.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        translateAnim.setDuration(300L);
        scaleAnimation.setDuration(300L);
        alphaAnimation.setDuration(300L);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translateAnim);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        // Fill-after keeps the card at its final frame once the set ends.
        animationSet.setFillAfter(true);
        animationSet.setFillEnabled(true);
        adView2.startAnimation(animationSet);
    }

    private void loadVideoAd() {
        if (!AdManager.isInitialized()) {
            return;
        }
        // Logged-in users get no video ad.
        if (UserStateUtils.isLoggedIn()) {
            return;
        }
        interstitialAd2 = new MiniInterstitialAdView(this);
        interstitialAd2.setPosition("player");
        interstitialAd2.show();

        // show() runs before this check. When there is no ad view, the instance is dropped and
        // never added to the layout.
        if (!interstitialAd2.hasAdView()) {
            interstitialAd2 = null;
            return;
        }

        adShown = false;
        rootLayout.addView(interstitialAd2);
        interstitialAd2.setListener(new AdListener() {
            @Override
            public void onAdClicked(String url) {
                Bundle data = new Bundle();
                data.putInt("cartoon_id", PlayerActivity.this.cartoonId);
                data.putString("url", url);
                SpmReporter.reportEvent("player_videoad_action.0", data);
                AppRouter.openUrlWithSpmId(PlayerActivity.this.getApplicationContext(), url,
                        SpmReporter.buildMainSpm("player_videoad_action.0"));
            }

            @Override
            public void onAdShown(int type) {
            }

            @Override
            public void onAdFailed(int code, int extra) {
                handler.post(getHideControlsTask(PlayerActivity.this));
            }

            @Override
            public void onAdStateChanged(int code, boolean skipped) {
                handler.post(getHideControlsTask(PlayerActivity.this));
            }

            @Override
            public void onAdReceived(int type) {
            }

            @Override
            public void onAdClosed(int type) {
            }
        });
    }

    private void shareToFacebook(Bundle data, ShareBundle info) {
        Bundle spmInfo = data.getBundle("spm_extras");
        SpmReporter.reportClick("player_video.dialog_fb_share.0", spmInfo != null ? spmInfo.getBundle("spm_bundle") : null);
        ShareRouter.shareDetailInfo(this, getSupportFragmentManager(), comicInfo, info, data);
        trackEvent("fb_share");
        ShareTrackerHub.reportShareResult(this, data, "click");
        AnalyticsEvents.logShare("Facebook", "main.player_video.dialog_fb_share.0");
    }

    static TextView getDurationView(PlayerActivity activity) {
        return activity.durationView;
    }

    static int getCurrentIndex(PlayerActivity activity) {
        return activity.currentIndex;
    }

    static ArrayList callBuildShareItems(PlayerActivity activity, Bundle bundle) {
        return activity.buildShareItems(bundle);
    }

    static void callSelectEpisode(PlayerActivity activity, int index) {
        activity.selectEpisode(index);
    }

    private void loadPreRollAd(String extra) {
        // Once preRollAd is set, later calls return here, so at most one pre-roll view is created
        // per activity.
        if (preRollAd != null) {
            return;
        }
        // With ads disabled, preRollAd stays null and the code falls through to the banner, pause
        // and video ads.
        if (AdManager.isInitialized()) {
            preRollAd = new AdPreCinemaView(this).setVideoId(comicId).setVendorId(extra);
            preRollAd.setPosition("player");
            preRollAd.showAd();
            // Kept invisible until the ad reports that it has loaded or shown.
            preRollAd.setVisibility(View.INVISIBLE);
        }
        if (preRollAd != null && preRollAd.isAdLoaded2()) {
            // The banner is disabled while the pre-roll ad is in the layout.
            if (bannerAd != null) {
                bannerDisabled = true;
                bannerAd.setDisabled(true);
            }
            rootLayout.addView(preRollAd);
            preRollAd.setListener(new AdListener() {
                @Override
                public void onAdClicked(String url) {
                    Bundle data = new Bundle();
                    data.putInt("cartoon_id", PlayerActivity.this.cartoonId);
                    data.putString("url", url);
                    SpmReporter.reportEvent("player_videoad_action.0", data);
                    AppRouter.openUrlWithSpmId(PlayerActivity.this.getApplicationContext(), url,
                            SpmReporter.buildMainSpm("player_videoad_action.0"));
                }

                @Override
                public void onAdShown(int type) {
                    getPreRollAd(PlayerActivity.this).setVisibility(View.VISIBLE);
                    updateAdState(PlayerActivity.this);
                }

                @Override
                public void onAdFailed(int code, int extra) {
                    // Handler posts run in order: the ad is hidden, then playback starts, then the
                    // controls appear.
                    updateAdState(PlayerActivity.this);
                    if (getPreRollAd(PlayerActivity.this) == null) {
                        return;
                    }
                    setAdLoaded(PlayerActivity.this, false);
                    handler.post(getHideAdTask(PlayerActivity.this));
                    handler.post(getStartPlayTask(PlayerActivity.this));
                    handler.post(getShowControlsTask(PlayerActivity.this));
                }

                @Override
                public void onAdStateChanged(int code, boolean skipped) {
                    if (getPreRollAd(PlayerActivity.this) == null) {
                        return;
                    }
                    restoreAfterAd(PlayerActivity.this);
                    setAdLoaded(PlayerActivity.this, false);
                    setAdCompleted(PlayerActivity.this, true);
                    // Unlike the error path, completion does not post the start-play task.
                    handler.post(getHideAdTask(PlayerActivity.this));
                    handler.post(getShowControlsTask(PlayerActivity.this));
                }

                @Override
                public void onAdReceived(int type) {
                    getPreRollAd(PlayerActivity.this).setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClosed(int type) {
                }
            });
            return;
        }
        isAdLoaded = false;
        hideLoading();
        initBannerAd();
        initPauseAd();
        loadVideoAd();
    }

    private void shareToFacebookStory(Bundle data, ShareBundle info) {
        Bundle spmInfo = data.getBundle("spm_extras");
        SpmReporter.reportClick("player_video.dialog_fb_story_share.0", spmInfo != null ? spmInfo.getBundle("spm_bundle") : null);
        ShareRouter.shareDetailInfo(this, getSupportFragmentManager(), comicInfo, info, data);
        trackEvent("fb_share");
        ShareTrackerHub.reportShareResult(this, data, "click");
        AnalyticsEvents.logShare("Facebook Story", "main.player_video.dialog_fb_story_share.0");
    }

    static EmptyLayoutView getEmptyLayout(PlayerActivity activity) {
        return activity.emptyLayout;
    }

    static int getPendingEpisodeIndex(PlayerActivity activity) {
        return activity.pendingEpisodeIndex;
    }

    static void callSendDanmaku(PlayerActivity activity, String text) {
        activity.sendDanmaku(text);
    }

    private void pausePlayback() {
        int state = playState;
        // Acts only when playing or already paused; in any other state this is a no-op.
        if (state != 2 && state != 3) {
            return;
        }
        recordReadTime();
        player.pausePlayback();
        // The paused position is saved as accumulatedTime, which the next setDataSource call
        // starts from.
        accumulatedTime = player.getCurrentPosition3();
        playState = 3;
        // Message 49 is removed while paused and queued again on resume.
        playerHandler.removeMessages(49);
        handler.post(showPlayIconTask);
        handler.post(progressUpdater);
    }

    private void initRecordReadTime() {
        // Only the first start time is kept, so repeated resumes do not move it forward.
        if (readStartTime == 0L) {
            readStartTime = System.currentTimeMillis();
        }
        Logger.debug(TAG, "initRecordReadTime: " + readStartTime);
    }

    private void shareToTiktok(Bundle data, ShareBundle info) {
        Bundle spmInfo = data.getBundle("spm_extras");
        SpmReporter.reportClick("player_video.dialog_tiktok_share.0", spmInfo != null ? spmInfo.getBundle("spm_bundle") : null);
        ShareRouter.shareViaTiktok(this, getSupportFragmentManager(), comicInfo, info, data);
        AnalyticsEvents.logShare("Tiktok", "main.player_video.dialog_tiktok_share.0");
    }

    static int getChapterIndex(PlayerActivity activity) {
        return activity.chapterIndex;
    }

    static int getComicId(PlayerActivity activity) {
        return activity.comicId;
    }

    static void callLoadEpisodeList(PlayerActivity activity) {
        activity.loadEpisodeList();
    }

    static void callSetPlaySpeed(PlayerActivity activity, float speed) {
        activity.setPlaySpeed(speed);
    }

    private void resumePlayback() {
        int state = playState;
        if (state != 2 && state != 3) {
            return;
        }
        initRecordReadTime();
        player.startPlayback();
        playState = 2;
        // Removing before sending keeps a single message 49 queued, even if resume runs twice.
        playerHandler.removeMessages(49);
        playerHandler.sendEmptyMessage(49);
        handler.post(showPauseIconTask);
    }

    private void reportPlayRecord() {
        ComicDetailResult.ComicDetail comic = comicInfo;
        if (comic == null) {
            return;
        }
        WatchTrackApi.reportWatchData(getApplicationContext(), 2, comic.id, spmSource, 0, null);
    }

    private void showPlayError() {
        pendingSiteIndex = -1;
        pendingUrl = null;
        // The pending site and url are cleared in every case, but the error screen is posted only
        // while isAdLoaded is false.
        if (isAdLoaded) {
            return;
        }
        handler.post(showErrorTask);
    }

    static EpisodeListView getEpisodeListView(PlayerActivity activity) {
        return activity.adController;
    }

    static VideoInfoResult.VideoInfo getCurrentDetail(PlayerActivity activity) {
        return activity.currentDetail;
    }

    static void callSetFullscreen(PlayerActivity activity, boolean fullscreen) {
        activity.setFullscreen(fullscreen);
    }

    static void callSetDefinition(PlayerActivity activity, int definition) {
        activity.setDefinition(definition);
    }

    private void openNextSource() {
        openCount++;
        // Reopens the current segment at the saved offset and counts each attempt. The fixed
        // locale keeps the log line independent of the device locale.
        openSource(currentSourceIndex, currentIndex, extras2, accumulatedTime);
        recordEvent(backupIndex >= 0 ? "open_backup" : "open_url",
                String.format(Locale.CHINA, "%d, %s", openCount, urls[currentIndex]));
    }

    private void readScreenSize() {
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    private void showCommentInput() {
        KeyboardUtils2.showKeyboard(getApplicationContext(), commentEditView);
        commentInput.setVisibility(View.VISIBLE);
        commentEditView.setVisibility(View.VISIBLE);
        hideAnim.setAnimationListener(showAnimListener);
        commentEditView.startAnimation(showAnim);
    }


    static TextView getTitleTextView(PlayerActivity activity) {
        return activity.titleTextView;
    }

    static void callShowSettingsMenu(PlayerActivity activity) {
        activity.showSettingsMenu();
    }

    private void progressSource(int index, ScriptResult scriptData) {
        int state = playState;
        // Acts only in states -1, 0 and 1. While playing (2) or paused (3), new source data is
        // ignored.
        if ((state == -1 || state == 0 || state == 1) && currentDetail != null) {
            if (detail != null) {
                // Stored before the range check, so an out-of-range index is still recorded when
                // the site switch below runs.
                currentEpisodeIndex = index;
                SourceListResult.SourceInfo[] sites = detail.sources;
                if (sites != null && index >= 0 && index < sites.length) {
                    SourceListResult.SourceInfo item = sites[index];
                    // Once a script load has been requested, this returns early, even when script
                    // data is passed, until isPrepared is cleared.
                    if (isPrepared) {
                        return;
                    }
                    if (scriptData != null && scriptData.urls != null) {
                        urls = scriptData.urls;
                        segmentDurations = scriptData.durations;
                        if (scriptData.headers != null) {
                            extras2 = new HashMap<>();
                            // headers are stored as name/value pairs
                            int length = scriptData.headers.length;
                            // Headers arrive as name, value, name, value. Stopping at length - 1
                            // drops a trailing name that has no value, so three entries give one
                            // header. Each value is stored with a leading space.
                            for (int i = 0; i < length - 1; i += 2) {
                                extras2.put(scriptData.headers[i], " " + scriptData.headers[i + 1]);
                            }
                        } else {
                            extras2 = null;
                        }

                        if (scriptData.byteSizes != null) {
                            extraOffsets = scriptData.byteSizes;
                        } else {
                            extraOffsets = null;
                        }

                        boolean alt = canUseSource(scriptData);
                        handler.post(urlReadyTask);
                        clearUiFlag(1);
                        // openCount and backupIndex are reset before playSegment because the
                        // logged event reads them. A backupIndex of 0 or more logs "open_backup"
                        // instead of "open_url".
                        openCount = 0;
                        backupIndex = -1;
                        playSegment(alt);
                        return;
                    }
                    // Set before the asynchronous load, so a second call in the meantime returns
                    // above instead of starting another load.
                    isPrepared = true;
                    Bundle bundle = new Bundle();
                    bundle.putInt("extra_video_id", comicId);
                    bundle.putInt("extra_episode_id", chapterIndex);
                    bundle.putInt("site_index", currentEpisodeIndex);
                    bundle.putBoolean("definition", highDefinition);
                    showLoadingText(R.string.loading_video_source);
                    ScriptLoader.loadScriptAsync(item.script, highDefinition, playerCallback, bundle);
                    // The old urls are dropped so that playSegment, if it runs before new ones
                    // arrive, switches site instead of replaying a stale list.
                    urls = null;
                    recordEvent("get_url", item.name);
                    return;
                }
                trySwitchSite();
            }
        }
    }

    private void initTabViews() {
        bottomPanel = (RelativeLayout) findViewById(R.id.bottom_panel);
        tabContainer = (LinearLayout) findViewById(R.id.tab_container);
        tabLayout = (SlidingTabLayout) findViewById(R.id.tab_layout);
        episodePager = (ViewPager) findViewById(R.id.view_pager);
        tabHintView = (TextView) findViewById(R.id.tab_hint);
    }

    private void showControls() {
        // While controlsHidden is set, nothing is shown, not even the lock button.
        if (controlsHidden) {
            return;
        }
        lockButton.setVisibility(View.VISIBLE);
        // When locked, only the lock button appears and no auto-hide is scheduled.
        if (isLocked) {
            return;
        }
        // Bars that are already visible are not animated again.
        if (topControlBar.getVisibility() == View.GONE) {
            topControlBar.setVisibility(View.VISIBLE);
            topControlBar.startAnimation(topBarShowAnim);
        }
        if (bottomControlBar.getVisibility() == View.GONE) {
            bottomControlBar.setVisibility(View.VISIBLE);
            bottomControlBar.startAnimation(bottomBarShowAnim);
        }
        handler.post(progressUpdater);
        // Removing the pending task first restarts the 3 second auto-hide on every call.
        handler.removeCallbacks(hideControlsTask);
        handler.postDelayed(hideControlsTask, 3000L);
    }

    static int getVideoDuration(PlayerActivity activity) {
        return activity.videoDuration;
    }

    static PopupWindow getPopupWindow(PlayerActivity activity) {
        return activity.popupWindow;
    }

    static void callHideSettingsMenu(PlayerActivity activity) {
        activity.hideSettingsMenu();
    }

    static void callShowSharePanel(PlayerActivity activity) {
        activity.showSharePanel();
    }

    private void playSegment(boolean alt) {
        // No source is opened while isAdLoaded is set.
        if (isAdLoaded) {
            return;
        }
        if (detail == null || detail.sources == null
                || currentEpisodeIndex < 0 || currentEpisodeIndex >= detail.sources.length) {
            trySwitchSite();
            return;
        }
        showLoadingText(R.string.opening_video);
        if (urls == null || urls.length <= 0) {
            trySwitchSite();
            return;
        }
        playState = 1;
        // An out-of-range index, such as -1, restarts from the first segment.
        if (currentIndex < 0 || currentIndex >= urls.length) {
            currentIndex = 0;
        }
        // skip the segments that lie entirely before the saved position
        for (; currentIndex < urls.length - 1 && segmentDurations[currentIndex] > 0
                && accumulatedTime >= segmentDurations[currentIndex]; currentIndex++) {
            // Example: with durations {100, 200, 300} and accumulatedTime 250, segment 0 is
            // skipped. That leaves currentIndex 1, baseOffset raised by 100 and accumulatedTime
            // 150, which is the offset inside segment 1. The last segment is never skipped, and a
            // duration of 0 or less stops the skipping there.
            baseOffset += segmentDurations[currentIndex];
            accumulatedTime -= segmentDurations[currentIndex];
        }
        handler.post(progressUpdater);
        // segmentDurations is indexed here without a null check, so any url list that reaches this
        // point needs a duration array at least as long.
        bufferedPosition = segmentDurations[currentIndex];
        // The source kind is 1 for alt and 0 otherwise. If no kind has been chosen yet, or the
        // kind is unchanged, the data source is set right away. A change of kind goes through
        // playerSetupTask instead, after currentSourceIndex is updated.
        if (currentSourceIndex == -1 || currentSourceIndex == (alt ? 1 : 0)) {
            currentSourceIndex = alt ? 1 : 0;
            openSource(alt ? 1 : 0, currentIndex, extras2, accumulatedTime);
            recordEvent(backupIndex >= 0 ? "open_backup" : "open_url", urls[currentIndex]);
        } else {
            currentSourceIndex = alt ? 1 : 0;
            handler.post(playerSetupTask);
        }
    }

    private void initTabListener() {
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabReselect(int position) {
                // tapping the catalog tab again flips the episode order
                if (position == 1) {
                    // Sort order 0 is used while isSortAscending is true, 1 otherwise.
                    isSortAscending ^= true;
                    if (getEpisodeListView(PlayerActivity.this) != null) {
                        getEpisodeListView(PlayerActivity.this).onOrderChanged(isSortAscending ? 0 : 1);
                    }
                    refreshEpisodeOrder(PlayerActivity.this);
                }
            }

            @Override
            public void onTabSelect(int position) {
                Bundle bundle = new Bundle();
                bundle.putInt("cartoon_id", getCartoonId(PlayerActivity.this));
                if (position == 0) {
                    SpmReporter.reportClick("player_video.tab_detail.0", bundle);
                } else if (position == 1) {
                    SpmReporter.reportClick("player_video.tab_catalog.0", bundle);
                    callLoadEpisodeList(PlayerActivity.this);
                    refreshEpisodeOrder(PlayerActivity.this);
                    PlayerActivity.this.trackEvent("select_episode");
                } else if (position == 2) {
                    SpmReporter.reportClick("player_video.tab_interact.0", bundle);
                    if (getCurrentTab(PlayerActivity.this) != position) {
                        PlayerActivity.this.trackEvent("interact");
                    }
                }
                // Stored last, so the interact check above compares against the previously
                // selected tab and tracks "interact" only on an actual change of tab.
                setCurrentTab(PlayerActivity.this, position);
            }
        });
    }


	private float savedBrightness;
	private int lastEpisodeId;
	private ShowChangeLayout showChangeLayout;
	private View controlPanelView;
	private View bottomPanelView;
	private SourceListResult videoSource;
	private VideoPlayer.Listener playerWatcher;
	private int hintResId;
	private EventLog eventLog;
	private ImageView centerPlayIcon;
	private String hintText;
	private Refreshable bottomControlsView;
	private ControlBarView commentHelper;
	private int currentDuration;
	private EditText inputEditText;
	private int seekStep;
	private boolean interactEnabled;
	private PayButtonsHolder controller;
	protected boolean isInBackground;
	private LinearLayout topFullscreen;
	private boolean isDragging = false;
	// Index of a skipped segment whose duration was still unknown
	private int pendingSegmentIndex = -1;
	private int lastSegmentIndex = -1;
	// Target position of a pending forward/backward seek, -1 when none
	private int gestureStartProgress = 0;
	private Runnable hideGestureTask = new Runnable() {
		public void run() {
			hideGestureViews(PlayerActivity.this);
		}
	};
	private boolean pendingShowControls = false;
	private Runnable hideSeekTask = new Runnable() {
		public void run() {
			hideSeekViews(PlayerActivity.this);
		}
	};
	private Runnable enableButtonTask = new Runnable() {
		public void run() {
			getNextButton(PlayerActivity.this).setEnabled(isHoldingSeek);
		}
	};
	private EventListener controlListener = new EventListener() {};
	private Runnable hideBannerTask = new Runnable() {
		public void run() {
			if (getBannerAd(PlayerActivity.this) != null) {
				getBannerAd(PlayerActivity.this).hideBanner();
			}
		}
	};
	private View.OnClickListener leaveClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			dismissExportDialog(PlayerActivity.this);
			refreshDetailView(PlayerActivity.this);
			leavePlayer();
		}
	};
	private View.OnClickListener stayClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			dismissExportDialog(PlayerActivity.this);
			setResult(1013);
			refreshDetailView(PlayerActivity.this);
			finish();
		}
	};
	public boolean isFirstPrepare = true;
	public boolean isFirstResume = true;


	private boolean hasPendingLoad() {
		return pendingFlag != 0;
	}

	/**
	 * Clears `hintText` so the resource id takes precedence. The id is stored even while an ad is
	 * loaded, but it is shown only when no ad is loaded.
	 */
	private void showHint(int resId) {
		hintResId = resId;
		hintText = null;
		if (isAdLoaded) {
			return;
		}

		uiHandler.post(showHintTask);
	}

	private void clearPending() {

	}

	/**
	 * A null or empty url list counts as in range. With exactly one url every index counts as out
	 * of range. With two or more urls only indexes outside 0..length-1 are.
	 */
	private boolean isIndexOutOfRange(int index) {
		// 为空则返回false
		if (urls == null) {
			return false;
		}
		// 小于1个不处理
		if (urls.length < 1) {
			return false;
		}

		if (urls.length == 1) {
			return true;
		}
		if (index < 0) {
			return true;
		}
		if (index >= urls.length) {
			return true;
		}
		return false;
	}

	protected void showInterstitialAd() {
		if (interstitialAd != null) {
			adShown = true;
			interstitialAd.show();

		}
	}

	/**
	 * `currentIndex` must be a valid index into `urls`, because it is read directly for the event
	 * value.
	 */
	private void playCurrentSource() {
		openSource(currentSourceIndex, currentIndex, extras, accumulatedTime);
		refreshAdState();

		recordEvent(backupIndex >= 0 ? "open_backup" : "open_url", urls[currentIndex]);
	}

	private void loadMenuAndShow(final Bundle extra, final MenuListener.MenuDataListener listener) {
		ShareApi.ShareApiFactory.create().getShareInfoForEpisode(comicId, getCurrentEpisodeId())
				.enqueue(new ShareMenuCallback(this, listener, extra));
	}

	private void reportEvent(String event) {
		recordEvent(event, null);
	}

	/**
	 * Ignored unless `playState` is 2 or 3. `accumulatedTime` is set to the target before the
	 * player seeks, so the progress views show the new position at once. When `isAutoPlay` is set,
	 * the player itself is not asked to seek.
	 */
	private void seekToPosition(int position) {
		int state = playState;
		if (state != 2 && state != 3) {
			return;
		}
		seekTarget = position;
		try {
			bufferPercent = 0;
			accumulatedTime = position;
			if (!isAutoPlay) {
				player.seekTo2(position);
			}
			uiHandler.post(progressUpdater);
			uiHandler.post(adCountdownUpdater);
		}

		catch (IllegalStateException e) {

		}
	}

	private Unit onCopyLinkConfirm(Bundle extra) {
		SpmReporter.reportClick("player_video.dialog_copy_link.0", extra);
		copyEpisodeLink();
		return null;
	}

	/**
	 * A new log replaces any previous one, and only for events accepted by `checkSourceFlag`. The
	 * start time is taken from wall-clock milliseconds.
	 */
	private void recordEvent(String event, String value) {
		if (checkSourceFlag(event)) {
			eventLog = new EventLog();
			eventLog.action = event;
			eventLog.value = value;
			eventLog.startTime = System.currentTimeMillis();
		}
	}

	/**
	 * Moves playback to segment `index` and keeps `baseOffset` equal to the summed durations of
	 * the segments before it. Returns early when there are no segment durations, `index` is
	 * negative, or there is no current segment yet. `index` is clamped to the last segment for
	 * `currentIndex` and `currentDuration`.
	 */
	private void switchEpisode(int index) {
		int[] durations = segmentDurations;
		if (durations == null || index < 0) {
			return;
		}
		int previous = currentIndex;
		if (previous < 0) {
			return;
		}
		playState = 1;
		currentIndex = index;
		int clamped = Math.min(index, durations.length - 1);
		if (clamped < 0) {
			clamped = 0;
		}
		currentIndex = clamped;
		bufferPercent = 0;
		accumulatedTime = 0;
		currentDuration = segmentDurations[clamped];
		// Shift the base offset by the durations of the segments passed over
		if (previous < index) {
			if (previous >= 0) {
				for (; previous < index; previous++) {
					baseOffset += segmentDurations[previous];
				}
			}

		} else if (previous > index) {
			while (--previous >= index) {
				int duration = segmentDurations[previous];
				if (duration <= 0) {
					pendingSegmentIndex = previous;
					continue;
				}
				baseOffset -= duration;
			}
		}
		// Each step is posted to the UI handler rather than run here, so the views are updated on
		// the main thread.
		isHoldingSeek = false;
		interactEnabled = false;
		uiHandler.post(enableButtonTask);
		uiHandler.post(episodeCounterUpdater);
		uiHandler.post(progressUpdater);
		uiHandler.post(episodeCounterUpdater);

		showHint(R.string.player_loading_segment);
	}

	private Unit onBeginWatchConfirm(Bundle extra) {
		SpmReporter.reportClick("player_video.dialog_begin_watch.0", extra);

		beginWatch(null);
		return null;
	}

	/**
	 * Only acts while `playState` is 2 or 3. A second press is ignored until the pending
	 * `seekPosition` is consumed. The step is 1% of the segment duration; for example, 600000
	 * gives 6000. `progressTicker` is restarted so that it fires 500 ms after the last press.
	 */
	private void seekForward() {
		int state = playState;
		if (state != 2 && state != 3) {
			return;
		} else if (seekPosition >= 0) {
			return;
		}
		int step = seekStep = currentDuration / 100;
		seekPosition = accumulatedTime + step;
		uiHandler.removeCallbacks(progressTicker);
		uiHandler.postDelayed(progressTicker, 500L);
		showControls();
		cancelHideControls();
	}

	/**
	 * Called when the current segment is prepared. The player's real duration replaces the stored
	 * estimate for this segment. This is also where a parked backward offset is settled.
	 */
	private void onEpisodeReady() {

		recordWatchProgress(backupIndex >= 0 ? "open_backup" : "open_url", 1);

		clearPendingRequest();
		int duration = player.getDuration2();
		if (duration > 0) {
			currentDuration = duration;
			int[] durations = segmentDurations;
			if (durations != null && durations.length > 0 && currentIndex < durations.length) {
				durations[currentIndex] = duration;
			}
			refreshAdState();

			int i = pendingSegmentIndex;
			// Settles the deferred subtraction from `switchEpisode` only when the parked segment
			// is the one now playing. For example, a segment parked with duration 0 that now
			// reports 400 lowers `baseOffset` by 400 and clears the marker.
			if (i >= 0 && i == currentIndex) {
				baseOffset -= duration;
				pendingSegmentIndex = -1;
			}
		}
		playState = 2;
		// Removing before sending keeps at most one message 49 queued, even if segments become
		// ready in quick succession.
		playerHandler.removeMessages(49);
		playerHandler.sendEmptyMessage(49);
		uiHandler.post(resetIconTask);

		// Stays paused while a load is pending, an ad is loaded or the user is dragging. Otherwise
		// it plays.
		if (hasPendingLoad() || isAdLoaded || isDragging) {
			stopPlayback();
		} else {
			restartProgressTimer();
		}

		uiHandler.post(progressUpdater);
		if (!isAdLoaded && pendingShowControls) {
			postHideControls();
		}
		reportPlayback();
		uiHandler.post(adDismissTask);
		uiHandler.post(favoriteStatusTask);
	}

	private void loadDownloadMenu(final Bundle extra, final MenuListener.MenuDataListener listener) {
		ShareApi.ShareApiFactory.create().getShareInfoForEpisode(comicId, getCurrentEpisodeId())
				.enqueue(new ShareMenuCallback(this, listener, extra));
	}

	/**
	 * Mirror of `seekForward` with a negative step of 1% of the current duration. `seekPosition`
	 * can go below zero here when `accumulatedTime` is smaller than the step.
	 */
	private void seekBackward() {
		int state = playState;
		if (state != 2 && state != 3) {
			return;
		} else if (seekPosition >= 0) {
			return;
		}
		int step = seekStep = -currentDuration / 100;
		seekPosition = accumulatedTime + step;
		uiHandler.removeCallbacks(progressTicker);
		uiHandler.postDelayed(progressTicker, 500L);
		showControls();
		cancelHideControls();
	}

	/**
	 * Reading time is recorded and uploaded on every call, even when nothing is playing. Setting
	 * `playState` to 0 before release makes a repeated call return without releasing the player
	 * again.
	 */
	private void doStop() {
		Logger.debug(TAG, "doStop: ");
		recordReadTime();
		uploadReadTime();
		if (playState <= 0) {
			return;
		}
		playState = 0;
		player.release2();
	}

	private Unit onShareDialogConfirm(Bundle extra) {
		shareByBundle(extra, new ShareBundle.ShareBundleBuilder().setText(getComicName()).build());
		return null;
	}

	/**
	 * The ripple runs for 1.1 s. The progress views are refreshed at 3 s, after the ripple is
	 * over.
	 */
	private void playAdRipple() {
		adView2.rippleView.startRipples();
		uiHandler.postDelayed(new Runnable() {
			public void run() {
				getAdView(PlayerActivity.this).rippleView.stopRipples();
			}
		}, 1100L);
		uiHandler.postDelayed(new Runnable() {
			public void run() {
				refreshProgress(PlayerActivity.this);
			}
		}, 3000L);
	}

	/**
	 * When no chapter is chosen and episodes exist, the first episode's id is used. That needs
	 * `episodes` to have at least one entry whenever `episodeCount` is above 0.
	 */
	private void startPlayback() {
		if (chapterIndex < 0 && currentDetail.episodesCount > 0) {
			VideoInfoResult.VideoInfo.Episode[] episodes = currentDetail.episodes;
			chapterIndex = episodes != null ? episodes[0].id : 0;
		}

		WatchHistoryRepository.INSTANCE.clearNewMark(cartoonId);

		uiHandler.post(orientationUpdater);
		initPageWindow(cartoonId, chapterIndex);
		loadVideoInfo();
	}

	private Unit onShareMenuClick() {
		ComicDetailResult.ComicDetail detail = comicInfo;
		shareLink(detail.title, detail.shareUrl);
		return null;
	}

	/**
	 * Safe to call before the handler exists. Removing first keeps a single message 37 pending.
	 */
	private void sendHideMessage() {
		if (playerHandler == null) {
			return;
		}
		playerHandler.removeMessages(37);
		playerHandler.sendEmptyMessage(37);
	}

	public void showDetailMenu(Bundle extra) {
		MenuSheetDialog.show(getSupportFragmentManager(), "detail_menu_dialog_tag", buildSettingsMenu(extra));
	}

	@Override
	protected Fragment createDialogFragment(String tag) {
		if ("edit_dialog_tag".equals(tag)) {
			String text = inputEditText.getText().toString();
			return DetailEditDialogFragment.newInstance(text);
		} else if ("show_loading".equals(tag)) {
			// The loading dialog cannot be dismissed by the user and has to be closed from code.
			DialogFragment fragment = new CancelableDialogFragment();
			fragment.setCancelable(false);
			return fragment;
		}
		return super.createDialogFragment(tag);
	}

	@Override
	protected void onPurchaseError(ShowContentResultEvent event) {
		super.onPurchaseError(event);
		runOnUiThread(new Runnable() {
			public void run() {
				refreshControls(PlayerActivity.this);
			}
		});
	}

	@Override
	protected void onPurchaseResult(BuyEpisodeInfoResult.BuyEpisodeInfo info) {
		super.onPurchaseResult(info);
		// `episode` may be null. In that case the pay buttons are bound but a pay action does
		// nothing.
		final ComicDetailEpisodesResult.Episode episode = EpisodeCache.findByIndex(comicInfo.id, lastEpisodeId);
		if (episode != null) {
			controller.setEpisodeId(episode.id);
		}

		controller.bind(info, new EpisodePayPanel.OnPayActionListener() {
			public void onPayAction(PayClickEvent event) {
				if (episode != null) {
					purchaseWithRequest(episode.id, event);
				}
			}

			public void onStateChanged(boolean select, int count) {
			}
		});

		controller.setBatchListener(new EpisodePayPanel.OnRiceSelectListener() {
			public void onRiceSelected(String id) {
			}
		});
	}

	@Override
	protected View createDialogView(String tag) {
		if ("get_video_url_error_dialog_tag".equals(tag)) {
			DialogMessageConfirmView view = new DialogMessageConfirmView(this);
			view.setMessage(R.string.player_get_url_error);
			view.setConfirmText(com.bravovio.comic.base.res.R.string.retry);
			view.setConfirmClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					getEventHandler(PlayerActivity.this).sendEmptyMessage(2);
				}
			});
			view.setCancelClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismissDialog("get_video_url_error_dialog_tag");

					refreshDetailView(PlayerActivity.this);

					finish();
				}
			});
			return view;
		} else if ("video_url_error_dialog_tag".equals(tag)) {
			DialogMessageConfirmView view = new DialogMessageConfirmView(this);
			view.setMessage(R.string.player_url_error);
			// The switch-source button is offered only when a source list has been loaded.
			// Otherwise only exit is available.
			if (videoSource != null) {
				view.setConfirmText(R.string.player_switch_source);
				view.setConfirmClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dismissDialog("video_url_error_dialog_tag");

						openEpisodeSource(PlayerActivity.this, getEpisodeIndex(PlayerActivity.this), null);
					}
				});
			}
			view.setCancelText(R.string.player_exit);
			view.setCancelClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismissDialog("video_url_error_dialog_tag");

					refreshDetailView(PlayerActivity.this);

					finish();
				}
			});
			return view;
		} else if ("video_exit_dialog_tag".equals(tag)) {
			DialogMessageConfirmView view = new DialogMessageConfirmView(this);
			view.setMessage(R.string.player_exit_message);
			view.setConfirmText(com.bravovio.comic.base.res.R.string.confirm);
			view.setConfirmClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismissDialog("video_exit_dialog_tag");
					// Result 1013 is set on confirmed exit and on stay, but not on leave.
					setResult(1013);

					refreshDetailView(PlayerActivity.this);

					finish();
				}
			});
			view.setCancelClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					dismissDialog("video_exit_dialog_tag");
					if (getPlayState(PlayerActivity.this) == 2
							|| getPlayState(PlayerActivity.this) == 3) {
						showControls();
					}
				}
			});
			return view;
		} else if ("video_retry_detail_dialog_tag".equals(tag)) {
			DialogMessageConfirmView view = new DialogMessageConfirmView(this);
			view.setMessage(R.string.player_detail_error);
			view.setConfirmText(com.bravovio.comic.base.res.R.string.retry);
			view.setConfirmClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismissDialog("video_retry_detail_dialog_tag");

					VideoApi.requestComicChapters(getComicId(PlayerActivity.this), true,
							RequestCodes.VIDEO_DETAIL, detailCallback);
				}
			});
			view.setCancelClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismissDialog("video_retry_detail_dialog_tag");

					refreshDetailView(PlayerActivity.this);

					finish();
				}
			});
			return view;
		} else if ("export_exit_dialog_tag".equals(tag)) {
			StayLeaveView leaveView = new StayLeaveView(getApplication());
			leaveView.setLeaveClick(leaveClickListener);
			leaveView.setStayClick(stayClickListener);
			return leaveView;
		} else if ("get_video_episode_error_dialog_tag".equals(tag)) {
			DialogMessageConfirmView view = new DialogMessageConfirmView(this);
			view.setMessage(R.string.player_episode_error);
			view.setConfirmText(com.bravovio.comic.base.res.R.string.retry);
			view.setConfirmClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismissDialog("get_video_episode_error_dialog_tag");
					requestEpisodePage(PlayerActivity.this, (getChapterIndex(PlayerActivity.this) + 1));
				}
			});
			view.setCancelClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismissDialog("get_video_episode_error_dialog_tag");
					finish();
				}
			});
			return view;
		} else if ("definition_confirm_dialog_tag".equals(tag)) {
			DialogMessageConfirmView view = new DialogMessageConfirmView(this);
			view.setTitle(R.string.definition_vip_title);
			view.setMessage(R.string.definition_vip_message);
			view.setConfirmText(R.string.definition_vip_confirm);
			view.setConfirmClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismissDialog("definition_confirm_dialog_tag");
					SpmReporter.reportClick("player_video.definition_vip.0",
							buildSpmBundle(PlayerActivity.this));
					showPurchaseDialog(2, "source_video_high_definition",
							SpmReporter.buildMainSpm("player_video.definition_vip.0"));
				}
			});
			view.setCancelClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismissDialog("definition_confirm_dialog_tag");
					restoreAfterAd(PlayerActivity.this);
				}
			});
			return view;
		}
		return super.createDialogView(tag);
	}

	@Override
	protected void onAdFailed() {
		super.onAdFailed();
	}

	public void showReward() {
		Intent intent = new Intent(this, RewardActivity.class);
		intent.putExtra("detail_id", String.valueOf(comicId));
		startActivity(intent);
	}

	/**
	 * Posts message 22 with the requested page before returning, so the handler learns which
	 * segment is being fetched.
	 */
	@Override
	public String getUrl(int page) {

		if (playerHandler != null) {
			Message msg = playerHandler.obtainMessage(22);
			msg.arg1 = page;
			playerHandler.sendMessage(msg);
		}

		return ScriptLoader.getSegmentUrl(currentRequest, page);
	}

	/**
	 * Re-requests the detail if it never arrived, and clears any remembered episode index before
	 * playback timing restarts.
	 */
	@Override
	protected void onDialogClosed() {
		if (currentDetail == null) {
			requestVideoDetail();
		}
		if (lastEpisodeIndex != -1) {
			lastEpisodeIndex = -1;
		}
		refreshAdState();
		resetDragFlags();
		restartProgressTimer();

	}

	public void toggleFavorite() {
		// The local flag flips before the favorite store is updated, so `invalidateOptionsMenu`
		// sees the new state.
		boolean newState = !favorited;

		favorited = newState;

		if (newState) {
			FavoriteManager.addFavorite(this, comicInfo.id, comicInfo.type, comicInfo.title, comicInfo.imgUrl, null, 0);
			ToastUtils.showShort(getString(com.bravovio.comic.base.res.R.string.favorite_added));

			trackEvent("collect");
		} else {
			FavoriteManager.removeFavorite(this, comicInfo);
			ToastUtils.showShort(getString(com.bravovio.comic.base.res.R.string.favorite_removed));
		}

		invalidateOptionsMenu();

		FavoriteSyncTask sync = FavoriteSyncTask.INSTANCE;
		// Marks the change for later syncing rather than syncing here.
		sync.markPendingSync();
		if (refreshable != null) {
			refreshable.refresh();
		}
	}

    private ImageView likeView;
    private View episodeInfoView;
    private HashMap playExtras;
    private long detailTimestamp;
    private AdCardView entranceAdView;
    private boolean suspended;
    private boolean exitAdReady;
    private boolean exitAdShown;
    public boolean isActive;
    private TextView titleView2;
    private int seekBaseValue;
    private float volume;
    private float savedVolume;
    private int playingEpisodeIndex = -1;
    private boolean loadingEpisodes = false;
    private Runnable closeTask = new Runnable() {
        @Override
        public void run() {
            PlayerActivity.this.closeWithAnimation();
        }
    };
    private boolean alternateMenuIcons = false;
    private boolean pendingEntranceAd = false;

    private class OrientationListener extends OrientationEventListener {
        OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // -1 means the orientation cannot be determined, e.g. the device lies flat. It is
            // ignored so the screen does not flip.
            if (orientation == -1) {
                return;
            }
            // Only the two sideways ranges react, with 60 degree windows around 270 and 90.
            // Near-portrait angles never change the requested orientation, and the gaps keep it
            // from toggling at a boundary.
            if (orientation > 240 && orientation < 300) {
                PlayerActivity.requestOrientation(PlayerActivity.this, 0);
            } else if (orientation > 60 && orientation < 120) {
                PlayerActivity.requestOrientation(PlayerActivity.this, 8);
            }
        }
    }

    @Override
    public void onPriceChanged(int episodeId) {
        super.onPriceChanged(episodeId);
        ComicDetailEpisodesResult.Episode episode = EpisodeCache.findByIndex(comicInfo.id, episodeNumber);
        if (episode != null) {
            loadEpisodeSegment(episode.id, episode.index, true, false, false);
        }
    }

    public void reportUpload(String action) {
        onPageChanged(action, 0);
    }

    protected void onBuyEpisodeSuccess(BuyEpisodeSuccessEvent result) {
        isDragging = false;
        ComicDetailEpisodesResult.Episode episode = EpisodeCache.findByIndex(comicInfo.id, episodeNumber);
        if (episode != null) {
            openEpisode(comicInfo.id, episode.id);
        }
    }

    protected void onBuyEpisodeFailed(BuyEpisodeFailedEvent result) {
        // Runs on the main thread whichever thread delivered the purchase event.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PlayerActivity.refreshControls(PlayerActivity.this);
            }
        });
    }

    @Override
    public void onResult(String userName, boolean isDirectSend, String content) {
        commentInput.setText(content);
        if (isDirectSend) {
            postComment(content);
        }
        KeyboardUtils2.hideKeyboard(getApplicationContext(), commentEditView);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While paused this consumes every key, including back and volume, and shows only a toast.
        if (isPaused) {
            ToastUtils.showShort(getString(R.string.r));
            return true;
        }

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_VOLUME_UP: {
                    // Worked numbers: 3.4 becomes 3.4 + 0.6 = 4.0, and a whole 3.0 becomes 4.0.
                    // The shown percent truncates, so 4 of a maxVolume of 15 shows 26.
                    float current = this.currentVolume;
                    // step up to the next whole value
                    setVolume(current + ((int) current + 1 - current));
                    showVolumePercent((int) (this.currentVolume / maxVolume * 100.0F));
                    return true;
                }
                case KeyEvent.KEYCODE_VOLUME_DOWN: {
                    float current = this.currentVolume;
                    // step down to the previous whole value, a full step when already (almost) whole
                    float diff = (int) current - current;
                    // Worked numbers: at 3.4 the difference is -0.4, so the volume drops to 3.0.
                    // At 3.0 the difference is 0, so a full step is taken to 2.0. At 3.005 the
                    // difference is -0.005, which is above -0.01, so the volume drops to 2.0
                    // instead of stalling near 3.
                    setVolume(current + (diff > -0.01F ? diff - 1.0F : diff));
                    showVolumePercent((int) (this.currentVolume / maxVolume * 100.0F));
                    return true;
                }
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // During an ad every media key is swallowed, so ad playback cannot be skipped
                    // or sought by key.
                    if (isAdLoaded) {
                        return true;
                    }
                    if (playState == 2) {
                        addPendingFlag(1);
                        dismissProgress();
                        scheduleHide();
                    } else if (playState == 3) {
                        setControlsLocked(true);
                        clearUiFlag(1);
                        restartProgressTimer();
                    }
                    return true;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    if (isAdLoaded) {
                        return true;
                    }
                    playNextEpisode();
                    return true;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    if (isAdLoaded) {
                        return true;
                    }
                    playPreviousEpisode();
                    return true;
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    if (isAdLoaded) {
                        return true;
                    }
                    rewind();
                    return true;
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    if (isAdLoaded) {
                        return true;
                    }
                    fastForward();
                    return true;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    if (isAdLoaded) {
                        return true;
                    }
                    setControlsLocked(true);
                    clearUiFlag(1);
                    restartProgressTimer();
                    return true;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    if (isAdLoaded) {
                        return true;
                    }
                    addPendingFlag(1);
                    dismissProgress();
                    scheduleHide();
                    return true;
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_MEDIA_STOP:
                case KeyEvent.KEYCODE_MEDIA_CLOSE:
                case KeyEvent.KEYCODE_MEDIA_EJECT:
                    // With key control on, back only hides the loading view instead of leaving the
                    // page.
                    if (PlaybackSettings.controlByKeys) {
                        hideLoadingView();
                    } else {
                        finishActivity();
                    }
                    return true;
                default:
                    break;
            }
        }

        // Holding rewind or fast forward repeats ACTION_DOWN. The controls timer is reset only
        // once the key is released.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                resetControlsTimer();
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void setListAtTop(boolean isHidden) {
        ControlBarView controlBar = this.controlBar;
        if (controlBar != null) {
            controlBar.setPrevVisible(!isHidden);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getReadCouponResult(CouponListResult result) {
        if (result != null && result.isSuccess()) {
            OrderCache.cacheOrder(comicInfo.id, result);
        }
    }

    @Override
    public void onEpisodesLoaded(int offset, int flag, ArrayList itemList) {
        // Cleared first so a new episode-list request can be made from within this callback.
        episodesLoading = false;
        clearPendingRequest();
        int mode = playbackMode;
        // A mode of zero or below is a one-shot request: -1 is set by onCountChanged(1020). Any
        // such mode is reset to 1 afterwards, so the next list load takes the normal path.
        if (mode <= 0) {
            if (mode == -1) {
                checkDefinitionAndToggle();
            } else if (mode == 1012) {
                restartProgressTimer();
            }
            playbackMode = 1;
        } else {
            ComicDetailEpisodesResult.Episode episode = findEpisodeByIndex(itemList, episodeNumber);
            if (episode != null) {
                dismissProgress();
                lastEpisodeIndex = episode.index - 1;
                // The retry flag is consumed here, so only the first list load after a retry uses
                // the stored flags.
                if (isRetrying) {
                    isRetrying = false;
                    ComicDetailEpisodesResult.Episode nextEp = EpisodeCache.findByIndex(comicInfo.id, playingEpisodeIndex + 1);
                    if (nextEp != null) {
                        // A retry reuses the stored canPause/canResume/allowRotation flags. A
                        // normal load always passes true, false, false, like onPriceChanged.
                        loadEpisodeSegment(nextEp.id, nextEp.index, canPause, canResume, allowRotation);
                    }
                } else {
                    // playingEpisodeIndex is zero-based while findByIndex takes the one-based
                    // index, hence the +1. With extra_episode_id 4 this looks up 5, the same
                    // number episodeNumber starts with.
                    ComicDetailEpisodesResult.Episode nextEp = EpisodeCache.findByIndex(comicInfo.id, playingEpisodeIndex + 1);
                    if (nextEp != null) {
                        loadEpisodeSegment(nextEp.id, nextEp.index, true, false, false);
                    }
                }
            }
        }
    }

    @Override
    public boolean onInfo(int what, int extra) {
        // Only 701 and 702 are acted on; they match the MediaPlayer buffering start and end codes.
        // Every code is still reported as handled.
        if (what != 701) {
            if (what == 702) {
                clearPendingSource();
            }
        } else {
            resetSource();
        }
        return true;
    }

    /**
     * Each call unwinds one layer and returns. Layers go in order: an open fragment is removed,
     * landscape goes back to portrait, then exit prompts run, and only then is the
     * activity closed. Repeated back presses walk down this chain.
     */
    @Override
    public void closeWithAnimation() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.G);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            return;
        }
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }
        setResult(1013);
        reportPlayback();
        // With a pre-cinema ad still attached, the player closes at once and none of the exit
        // prompts are offered.
        AdPreCinemaView preCinemaAd = this.preCinemaAd;
        if (preCinemaAd != null) {
            this.preCinemaAd = null;
            preCinemaAd.setListener(null);
            preCinemaAd.pauseAd();
            releaseResources();
            super.closeWithAnimation();
            return;
        }
        // The exit interstitial is shown at most once. After it, exitAdShown skips all prompts and
        // the next call closes for real.
        if (!exitAdShown) {
            int state = playState;
            // Prompts are offered only in play states 2 and 3. The interstitial, rating dialog,
            // favorite prompt and exit dialog are mutually exclusive, and each one consumes this
            // close request.
            if (state == 2 || state == 3) {
                if (shouldShowAd() && exitAdReady) {
                    InterstitialAdView interstitialAd = this.interstitialAd;
                    if (interstitialAd != null && interstitialAd.showIfReady()) {
                        ShareTrackerHub.trackGenericAd(this, "interstitial", this.interstitialAd.getAdVendor(), "show");
                        sendHideMessage();
                        clearAdTimer();
                        exitAdReady = false;
                        exitAdShown = true;
                        BannerAdView bannerAd = this.bannerAd;
                        if (bannerAd != null) {
                            bannerAd.hideBanner();
                        }
                        controlIcon.setVisibility(View.GONE);
                        bottomShade.setVisibility(View.GONE);
                        loadingView.setVisibility(View.GONE);
                        // Works only because hideControlsTask is a single stored instance; a new
                        // Runnable would not be removed.
                        handler.removeCallbacks(hideControlsTask);
                        return;
                    }
                }
                if (GoodCommentUtils.canShowDialog()) {
                    GoodCommentUtils.showDialogIfCanGive(this);
                    return;
                }
                if (!FavoriteManager.isFavorited(this, comicInfo) && checkFavoriteDialog(clickCount)) {
                    // clickCount is reset so the favorite prompt is judged afresh from later
                    // episode clicks.
                    clickCount = 0;
                    return;
                }
                showControls();
                dismissProgress();
                showDialog("video_exit_dialog_tag");
                return;
            }
        }
        InterstitialAdView interstitialAd = this.interstitialAd;
        if (interstitialAd != null) {
            this.interstitialAd = null;
            interstitialAd.destroyAd();
        }
        releaseResources();
        super.closeWithAnimation();
    }

    @Override
    public boolean onError(int what, int extra) {
        // Player callbacks only post message codes (23 prepared, 24 completion, 25 error) to
        // playerHandler. Before the handler exists the event is dropped. Returning true marks the
        // error as handled.
        Handler handler = playerHandler;
        if (handler != null) {
            handler.sendEmptyMessage(25);
        }
        return true;
    }

    @Override
    public void onPageScroll(int offset, int flag, int itemList, int position) {
        reportPlayback();
        // reportPlayback runs before any state changes, so it still reports the episode that was
        // playing.
        if (position >= 0 && position <= comicInfo.totalEpisodesCount) {
            // Positions are zero-based; episodeNumber is one-based.
            episodeNumber = position + 1;
            ComicDetailEpisodesResult.Episode episode = findEpisodeByIndex(getEpisodeList(), episodeNumber);
            if (episode != null) {
                int index = episode.index;
                lastEpisodeIndex = index - 1;
                loadEpisodeSegment(episode.id, index, false, false, true);
                dismissProgress();
            } else {
                loadEpisodePage(episodeNumber);
                showMessage(com.bravovio.comic.base.res.R.string.n0);
                dismissProgress();
            }
            incrementClickCount();
        }
    }

    protected void advanceToNextEpisode() {
        resetAdFlags();
        // Another segment of the same episode plays from the same urls at offset 0. Only when
        // segments run out does playback move to the next episode number.
        if (!isIndexOutOfRange(currentIndex + 1)) {
            openCount = 0;
            openSource(currentSourceIndex, currentIndex + 1, playExtras, 0);
            switchEpisode(currentIndex + 1);
        } else {
            reportPlayback();
            episodeNumber = findNextSegmentIndex() + 1;
            ComicDetailEpisodesResult.Episode episode = findEpisodeByIndex(getEpisodeList(), episodeNumber);
            int nextNumber = episodeNumber;
            // Valid episode numbers are 1..totalEpisodesCount. Past the last one, progress
            // messages (49) stop, position state is reset, and the page closes.
            if (nextNumber >= 1 && nextNumber <= comicInfo.totalEpisodesCount) {
                if (getEpisodeList() != null && episode != null) {
                    int index = episode.index;
                    lastEpisodeIndex = index - 1;
                    loadEpisodeSegment(episode.id, index, false, false, false);
                    dismissProgress();
                } else {
                    loadEpisodePage(episodeNumber);
                    dismissProgress();
                }
                incrementClickCount();
            } else {
                Handler handler = playerHandler;
                if (handler != null) {
                    handler.removeMessages(49);
                }
                baseOffset = -1;
                accumulatedTime = 0;
                currentIndex = 0;
                // Closing is posted, not called, so it runs after the current callback has
                // returned.
                this.handler.post(closeTask);
            }
        }
    }

    @Override
    public void onLoadFailed() {
        VideoApi.requestComicDetail(comicInfo.id, new callback.ResponseCallback());
    }

    @Override
    public void onPageChanged(String action, int position) {
        ComicDetailResult.ComicDetail comicInfo = this.comicInfo;
        if (comicInfo != null) {
            ShareTrackerHub.trackDetail(this, action, ContentTypeNames.getName(comicInfo.type), this.comicInfo.id, position);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // requestCode 1000 is checked twice. The first block handles 1012 only, and the second
        // handles the remaining result codes.
        if (requestCode == 1000) {
            if (resultCode == 1012) {
                if (currentDetail == null) {
                    closeWithAnimation();
                } else {
                    onDialogClosed();
                }
            }
        } else if (requestCode == 1021 && resultCode == 1005 && intent != null) {
            if (intent.getBooleanExtra("pay_success", false)) {
                AccountApi.refreshSession(detailCallback);
                setAutoPlayEnabled(!highDefinition);
            } else {
                restartProgressTimer();
            }
        }

        if (requestCode == 1000) {
            if (resultCode == 1004) {
                if (comicInfo != null) {
                    pauseAdPlayback();
                    refreshFavoriteState();
                }
                handleIntentExtras(intent);
            } else if (resultCode == 1015) {
                if (comicInfo != null) {
                    pauseAdPlayback();
                    refreshFavoriteState();
                }
                handleIntentExtras(intent);
            } else if (resultCode == 1022) {
                if (comicInfo != null) {
                    pauseAdPlayback();
                    refreshFavoriteState();
                }
                handleIntentExtras(intent);
            } else if (resultCode == 1013) {
                if (comicInfo != null) {
                    pauseAdPlayback();
                    refreshFavoriteState();
                }
                handleIntentExtras(intent);
                return;
            } else if (resultCode == 1014) {
                handleIntentExtras(intent);
            }

            ControlBarView controlBar = this.controlBar;
            if (controlBar != null) {
                controlBar.setNextVisible(autoPlay);
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiIpEntranceResult(ApiIpEntranceResult result) {
        if (result.isSuccess() && entranceAdView != null) {
            entranceAdView.setListener(adLoadListener);
            entranceAdView.setData(result);
            entranceAdView.setVisibility(View.GONE);
            entranceAdView.rippleView.setVisibility(View.GONE);
            entranceAdView.iconView.setVisibility(View.GONE);
            entranceAdView.titleView.setVisibility(View.GONE);
            // While tab 1 is selected the entrance ad stays hidden and is only flagged.
            if (currentTabIndex != 1) {
                showFloatAd();
            } else {
                // shown later, once another tab is selected
                pendingEntranceAd = true;
            }
        } else {
            // After a failed result entranceAdView is null, so later uses must check it.
            entranceAdView = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommentEvent(CommentListResult result) {
        // A total of zero leaves the tab label unchanged rather than showing a zero count.
        if (result != null && result.total > 0) {
            SlidingTabLayout tabLayout = this.tabLayout;
            if (tabLayout != null) {
                TextView textView = tabLayout.getTitleView(2);
                if (textView != null) {
                    textView.setText(getResources().getString(R.string.d, Integer.valueOf(result.total)));
                }
            }
        }
    }

    @Override
    public void onCompletion() {
        Handler handler = playerHandler;
        if (handler != null) {
            handler.sendEmptyMessage(24);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateOrientation();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Keeps the screen on during playback.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.player_activity);
        (emptyLayout = (EmptyLayoutView) findViewById(R.id.v)).setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayerActivity.getEmptyLayout(PlayerActivity.this).setEmptyType(2);
                PlayerActivity activity = PlayerActivity.this;
                PlayerActivity.retryLoadDetail(activity, activity.detailId);
            }
        });
        // Both cartoonId and detailId come from detail_id, the only value onSaveInstanceState
        // stores.
        cartoonId = detailId = readIntExtra(bundle, "detail_id", -1);
        int episodeId = readIntExtra(bundle, "extra_episode_id", -1);
        chapterIndex = episodeId;
        // The extra is zero-based and episodeNumber one-based; a missing extra of -1 gives
        // episodeNumber 0.
        episodeNumber = episodeId + 1;
        playingEpisodeIndex = episodeId;
        lastEpisodeIndex = episodeId;
        // finish() inside onCreate skips onStart and onStop, so the orientation listener created
        // below is never needed on this path.
        if (detailId == -1) {
            emptyLayout.setEmptyType(1);
            finish();
            return;
        }

        ComicDetailResult currentDetail = getCurrentDetail();
        if (currentDetail != null && currentDetail.data != null) {
            emptyLayout.setEmptyType(4);
            comicInfo = currentDetail.data;
            detailTimestamp = currentDetail.timestamp;
            initViews();
            initDetailViews();
            updateOrientation();
        } else {
            emptyLayout.setEmptyType(2);
            loadDetail(detailId);
        }
        orientationListener = new OrientationListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.player_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ScriptLoader.releaseScript(currentRequest);
        currentRequest = null;
        removeAdView(rootLayout);
        cancelPurchase(comicId);
        EpisodeCache.releaseProtected(comicId);
        BatteryMonitor batteryMonitor = this.batteryMonitor;
        if (batteryMonitor != null) {
            batteryMonitor.unregister();
        }
        BannerAdView bannerAd = this.bannerAd;
        if (bannerAd != null) {
            bannerAd.releaseBanner();
        }
        releasePlayer();
        super.onDestroy();
        // releaseResources also runs in closeWithAnimation, so it may run twice for one page.
        releaseResources();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SimpleResult result) {
        // SimpleResult events are shared, so only the comment request code is handled here.
        if (RequestCodes.commentRequestCode == result.serviceCode) {
            if ("success".equals(result.status)) {
                ComicDetailEpisodesResult.Episode episode = EpisodeCache.findByIndex(comicInfo.id, playingEpisodeIndex + 1);
                if (episode != null) {
                    episode.likeStatus = true;
                }
                likeView.setSelected(true);
                ToastUtils.showShort(getString(com.bravovio.comic.base.res.R.string.liked));
            } else if (!TextUtils.isEmpty(result.message)) {
                ToastUtils.showShort(result.message);
            } else {
                ToastUtils.showShort(getString(com.bravovio.comic.base.res.R.string.like_not_saved));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            closeWithAnimation();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        // Flag 2 is set on pause and cleared again in onResume.
        addPendingFlag(2);
        int state = playState;
        if (state == 2 || state == 3) {
            reportPlayback();
            if (playState == 2) {
                dismissProgress();
            }
        }
        BaseAdView bannerAd = this.bannerAd;
        if (bannerAd != null) {
            bannerAd.onAdPause();
        }
        BaseAdView preCinemaAd = this.preCinemaAd;
        if (preCinemaAd != null) {
            preCinemaAd.onAdPause();
        }
        BaseAdView interstitialAd = this.interstitialAd;
        if (interstitialAd != null) {
            interstitialAd.onAdPause();
        }
        // Saved volume and brightness are applied on leaving; onResume applies the player's own
        // settings again.
        applyVolume(savedVolume, false);
        applyBrightness(savedBrightness, false);
        releaseAudioFocus();
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (alternateMenuIcons) {
            if (favorited) {
                menu.findItem(com.sysato.comic.base.ui.R.id.B0).setIcon(com.bravovio.comic.base.res.R.drawable.x);
            } else {
                menu.findItem(com.sysato.comic.base.ui.R.id.B0).setIcon(com.bravovio.comic.base.res.R.drawable.z);
            }
            // The A0 item is shown only for paid, VIP-only or trial-only content, in both icon
            // sets.
            if (comicInfo != null && comicInfo.vipOnly) {
                menu.findItem(com.sysato.comic.base.ui.R.id.A0).setVisible(true);
                menu.findItem(com.sysato.comic.base.ui.R.id.A0).setIcon(com.bravovio.comic.base.res.R.drawable.t);
            } else {
                menu.findItem(com.sysato.comic.base.ui.R.id.A0).setVisible(false);
            }
            menu.findItem(com.sysato.comic.base.ui.R.id.C0).setIcon(com.bravovio.comic.base.res.R.drawable.share_facebook_icon);
        } else {
            if (favorited) {
                menu.findItem(com.sysato.comic.base.ui.R.id.B0).setIcon(com.bravovio.comic.base.res.R.drawable.y);
            } else {
                menu.findItem(com.sysato.comic.base.ui.R.id.B0).setIcon(com.bravovio.comic.base.res.R.drawable.A);
            }
            if (comicInfo != null && comicInfo.vipOnly) {
                menu.findItem(com.sysato.comic.base.ui.R.id.A0).setVisible(true);
                menu.findItem(com.sysato.comic.base.ui.R.id.A0).setIcon(com.bravovio.comic.base.res.R.drawable.u);
            } else {
                menu.findItem(com.sysato.comic.base.ui.R.id.A0).setVisible(false);
            }
            menu.findItem(com.sysato.comic.base.ui.R.id.C0).setIcon(com.bravovio.comic.base.res.R.drawable.E);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onPrepared() {
        Handler handler = playerHandler;
        if (handler != null) {
            handler.sendEmptyMessage(23);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        refreshPlayback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        clearUiFlag(2);
        requestAudioFocus();
        // The system values are kept so onPause can put them back.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        savedBrightness = BrightnessUtil.getWindowBrightness(getWindow()) / 255f;
        setVolume(PlaybackSettings.getLastVolume(this));
        setBrightness(PlaybackSettings.getLastBrightness(this));

        // Progress restarts only in play state 3 with no ad, drag or pending load in progress.
        if (!isAdLoaded && !isDragging && playState == 3 && !hasPendingLoad()) {
            if (!controller.isVisible()) {
                restartProgressTimer();
            }
            if (controlIcon.getVisibility() == View.VISIBLE) {
                hideControlsAnimated();
            }
        }
        BaseAdView bannerAd = this.bannerAd;
        if (bannerAd != null) {
            bannerAd.onAdStart();
        }
        BaseAdView preCinemaAd = this.preCinemaAd;
        if (preCinemaAd != null) {
            preCinemaAd.onAdStart();
        }
        BaseAdView interstitialAd = this.interstitialAd;
        if (interstitialAd != null) {
            interstitialAd.onAdStart();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("detail_id", detailId);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Enabled here and disabled in onStop, so rotation is followed only while the page is
        // visible.
        orientationListener.enable();
        disableKeyguard();
        BaseAdView bannerAd = this.bannerAd;
        if (bannerAd != null) {
            bannerAd.onAdStop();
        }
        startPlaybackIfReady();
    }

    @Override
    protected void onStop() {
        cancelProgressUpdates();
        releaseKeyguard();
        orientationListener.disable();
        BaseAdView bannerAd = this.bannerAd;
        if (bannerAd != null) {
            bannerAd.onAdDestroy();
        }
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The flags are reapplied on every focus gain, not once.
        if (hasFocus) {
            // immersive full screen: hide navigation and status bars
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    public void onCountChanged(int code) {
        super.onCountChanged(code);
        if (code == 1016 && UserSession.hasAccessToken() && comicInfo != null) {
            pauseAndStopControllers();
        }
        // The list load started here runs checkDefinitionAndToggle once in onEpisodeListLoaded.
        if (code == 1020) {
            playbackMode = -1;
            loadEpisodePage(episodeNumber);
        }
    }

    @Override
    public void onBufferingUpdate(int percent) {
        this.bufferPercent = percent;
    }

    protected void initAdContainer() {
        initAdView(rootLayout);
    }

    @Override
    public String getSpmId() {
        return SpmReporter.buildMainSpm("player_video.0.0");
    }

    @Override
    public void onSeekComplete() {
        clearPendingSource();
    }

    private static final String FROM_SPMID_MAIN = "main.activity.0.0";

    private int lastWidth;
    private int targetEpisode;
    private long mStartTime;
    private TextView mTitleView;
    private EventLog mEventLog;
    private FrameLayout mAdContainer;
    private BannerAdView mBannerAd;
    private InterstitialAdView mInterstitialAd;
    private AdPreCinemaView mPreCinemaAd;
    private AdCardView mAdCard;
    private boolean mEntered;
    private int mVideoMode;
    private boolean mFullscreen;
    private boolean mLocked;
    private int mHintMarginTop;
    private TextView mHintView;
    private SlidingTabLayout mTabIndicator;
    private WindowManager.LayoutParams mLayoutParams;
    /**
     * These indices start at -1 before any source or episode is chosen.
     */


    private View.OnClickListener mControlClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PlayerActivity.scheduleAutoHide(PlayerActivity.this);
            PlayerActivity.refreshControls(PlayerActivity.this);
        }
    };
    /**
     * Re-applies the current scale mode to the video. It is posted whenever the reported video
     * size changes.
     */
    public boolean defaultOrder = true;
    private boolean mStopped = false;

    /**
     * Serialises one playback event. An empty or null action or extra is omitted. "s" is the
     * formatted start time and "t" is the duration in milliseconds. For example, a start of 1000
     * and an end of 4500 give t = 3500.
     */
    public static class EventLog {
        private String action;
        private String extra;
        private long startTime;
        private long endTime;
        private int ret;

        public String value;

        EventLog() {
        }

        EventLog(String action) {
            this.action = action;
            this.startTime = System.currentTimeMillis();
        }

        static String getAction(EventLog log) {
            return log.action;
        }

        static void setEndTime(EventLog log, long time) {
            log.endTime = time;
        }

        static void setResult(EventLog log, int result) {
            log.ret = result;
        }

        public JSONObject toJson() {
            // The format is created on first use and then reused through the static accessor. The
            // locale is fixed so output does not vary with the device locale.
            if (PlayerActivity.getTimeFormat() == null) {
                PlayerActivity.setTimeFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA));
            }
            JsonBuilder builder = JsonBuilder.create();
            if (!TextUtils.isEmpty(action)) {
                builder.putString("action", action);
            }
            if (!TextUtils.isEmpty(extra)) {
                builder.putString("extra", extra);
            }
            builder.putString("s", PlayerActivity.getTimeFormat().format(new Date(startTime)));
            builder.putLong("t", endTime - startTime);
            builder.putInt("ret", ret);
            return builder.getJson();
        }
    }


    /**
     * Dispatches on msg.what. arg1 is a flag for 17 (1 locks rotation), a segment number for 22, an
     * absolute position for 34 and an offset from the current position for 35, which may be
     * negative to seek backwards. Code 16 also reads a ScriptResult from obj. Unknown codes are
     * ignored.
     */
    private class PlayerHandler extends Handler {
        // Its messages show and change views, so they run on the main thread.
        PlayerHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    PlayerActivity.startPlayback(PlayerActivity.this);
                    break;
                // The video's info (1) and its sources (2) have come: the sources are loaded, or played from the cache.
                case 1:
                case 2:
                    PlayerActivity.startLoad(PlayerActivity.this);
                    break;
                case 16:
                    PlayerActivity.applyScript(PlayerActivity.this, msg.arg1, (ScriptResult) msg.obj);
                    break;
                case 17:
                    PlayerActivity.setRotationLock(PlayerActivity.this, msg.arg1 == 1);
                    break;
                case 18:
                    PlayerActivity.updateShareInfo(PlayerActivity.this);
                    break;
                case 19:
                    PlayerActivity.dismissSeekInfo(PlayerActivity.this);
                    break;
                case 20:
                    PlayerActivity.refreshProgress(PlayerActivity.this);
                    break;
                case 21:
                    PlayerActivity.this.retryPlayback();
                    break;
                case 22:
                    PlayerActivity.this.recordEvent("get_segment", String.valueOf(msg.arg1));
                    break;
                case 23:
                    PlayerActivity.clearVideoSurface(PlayerActivity.this);
                    break;
                case 24:
                    PlayerActivity.accessVideoCompleted(PlayerActivity.this);
                    break;
                case 25:
                    PlayerActivity.accessVideoError(PlayerActivity.this, msg.arg1);
                    break;
                case 32:
                    PlayerActivity.refreshProgress(PlayerActivity.this);
                    break;
                case 33:
                    PlayerActivity.exitScreenshot(PlayerActivity.this);
                    break;
                case 34:
                    PlayerActivity.seekTo(PlayerActivity.this, msg.arg1);
                    break;
                case 35:
                    // relative seek, only while the player state is 2 or 3
                    if (PlayerActivity.getPlayState(PlayerActivity.this) == 2
                            || PlayerActivity.getPlayState(PlayerActivity.this) == 3) {
                        PlayerActivity activity = PlayerActivity.this;
                        PlayerActivity.seekTo(activity, PlayerActivity.getCurrentPosition(activity) + msg.arg1);
                    }
                    break;
                case 37:
                    PlayerActivity.hideControls(PlayerActivity.this);
                    break;
                case 38:
                    PlayerActivity.dismissControlBar(PlayerActivity.this);
                    break;
                case 48:
                    PlayerActivity.showControlBar(PlayerActivity.this);
                    break;
                case 49:
                    // periodic progress update, rescheduled every second
                    if (PlayerActivity.getPlayState(PlayerActivity.this) == 2
                            || PlayerActivity.getPlayState(PlayerActivity.this) == 3) {
                        // The next tick is queued only while the state stays 2 or 3, so the loop
                        // ends once playback leaves those states. It must be restarted by sending
                        // 49 again. Progress is posted to the UI only while the control bar is
                        // visible, but the position is stored either way.
                        PlayerActivity activity = PlayerActivity.this;
                        PlayerActivity.setPlaybackPosition(activity,
                                PlayerActivity.getPlayerFragment(activity).getCurrentPosition3());
                        if (PlayerActivity.getControlBar(PlayerActivity.this).getVisibility() == View.VISIBLE) {
                            PlayerActivity activity1 = PlayerActivity.this;
                            activity1.handler.post(PlayerActivity.getProgressUpdater(activity1));
                        }
                        if (PlayerActivity.getEventHandler(PlayerActivity.this) != null) {
                            PlayerActivity.getEventHandler(PlayerActivity.this).sendEmptyMessageDelayed(49, 1000L);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Looper.prepare() must run before the PlayerHandler is built. Its no-argument constructor
     * binds to the calling thread's Looper, so all its messages run on this background thread
     * rather than the UI thread. Any video-info update requested before the handler existed is
     * flagged as pending and replayed here, before loop() blocks for the life of the thread.
     */
    private class LooperThread extends Thread {
        @Override
        public void run() {
            Looper.prepare();
            PlayerActivity.setPlayerHandler(PlayerActivity.this, new PlayerHandler());
            if (PlayerActivity.isHandlerPending(PlayerActivity.this)) {
                PlayerActivity.setHandlerPending(PlayerActivity.this, false);
                PlayerActivity.updateVideoInfo(PlayerActivity.this);
            }
            Looper.loop();
        }
    }


    /**
     * The previous button slides down from one own-height above, and the next button slides up
     * from below. Each animation lasts 200 ms. Visibility changes only when an animation ends, so
     * isShown() stays false during a slide-in, and a repeated show call restarts the slide.
     */
    private class ControlBarView extends LinearLayout {
        private int duration = 200;
        private TranslateAnimation nextSlideIn;
        private TranslateAnimation nextSlideOut;
        private TranslateAnimation prevSlideIn;
        private TranslateAnimation prevSlideOut;
        private ImageView nextButton;
        private ImageView prevButton;

        /** Sets the next or the previous button to the visibility once its animation has ended. */
        private Animation.AnimationListener visibilityOnEnd(boolean next, int visibility) {
            return new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    (next ? nextButton : prevButton).setVisibility(visibility);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            };
        }

        public ControlBarView(Context context) {
            super(context);
            setOrientation(VERTICAL);

            nextSlideIn = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1,
                    Animation.RELATIVE_TO_SELF, 0);
            nextSlideIn.setDuration(duration);
            nextSlideOut = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1);
            nextSlideOut.setDuration(duration);
            prevSlideIn = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, -1,
                    Animation.RELATIVE_TO_SELF, 0);
            prevSlideIn.setDuration(duration);
            prevSlideOut = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, -1);
            prevSlideOut.setDuration(duration);
            nextSlideIn.setAnimationListener(visibilityOnEnd(true, VISIBLE));
            prevSlideIn.setAnimationListener(visibilityOnEnd(false, VISIBLE));
            nextSlideOut.setAnimationListener(visibilityOnEnd(true, INVISIBLE));
            prevSlideOut.setAnimationListener(visibilityOnEnd(false, INVISIBLE));
            nextButton = new ImageView(context);
            nextButton.setImageDrawable(getResources().getDrawable(com.bravovio.comic.base.res.R.drawable.q));
            prevButton = new ImageView(context);
            prevButton.setImageDrawable(getResources().getDrawable(com.bravovio.comic.base.res.R.drawable.r));
            addView(prevButton);
            addView(nextButton);

            // Both buttons get the same right padding. Only their bottom padding differs.
            int dimension = (int) getResources().getDimension(R.dimen.h);
            prevButton.setPadding(0, 0, dimension, (int) getResources().getDimension(R.dimen.f));
            nextButton.setPadding(0, 0, dimension, dimension);

            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlayerActivity.playPrevEpisode(PlayerActivity.this);
                }
            });
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlayerActivity.playNextEpisode(PlayerActivity.this);
                }
            });
            // Both buttons start invisible, so the first setPrevVisible(true) or
            // setNextVisible(true) animates them in.
            prevButton.setVisibility(INVISIBLE);
            nextButton.setVisibility(INVISIBLE);
        }

        /**
         * isShown() is also false when any ancestor is hidden. A show request then animates even
         * if the button itself is already visible.
         */
        public void setPrevVisible(boolean visible) {
            if (visible) {
                if (!prevButton.isShown()) {
                    prevButton.clearAnimation();
                    prevButton.startAnimation(prevSlideIn);
                }
            } else {
                if (prevButton.isShown()) {
                    prevButton.clearAnimation();
                    prevButton.startAnimation(prevSlideOut);
                }
            }
        }

        public void setNextVisible(boolean visible) {
            if (visible) {
                if (!nextButton.isShown()) {
                    nextButton.clearAnimation();
                    nextButton.startAnimation(nextSlideIn);
                }
            } else {
                if (nextButton.isShown()) {
                    nextButton.clearAnimation();
                    nextButton.startAnimation(nextSlideOut);
                }
            }
        }
    }

    /**
     * If currentIndex - 1 is in range, playback stays within the segments already loaded. The data
     * source is rebuilt with openCount reset, then the player switches to that segment. Otherwise
     * the current playback is reported and the following episode is looked up. Only that path
     * counts a click.
     */
    protected void playNext() {
        resetAdFlags();

        if (!isIndexOutOfRange(currentIndex - 1)) {
            openCount = 0;
            openSource(currentSourceIndex, currentIndex - 1, extras2, 0);
            switchEpisode(currentIndex - 1);
        } else {
            reportPlayback();
            this.targetEpisode = findPrevSegmentIndex() + 1;
            ComicDetailEpisodesResult.Episode episode = findEpisodeByIndex(getEpisodeList(), this.targetEpisode);
            // A target below 1, a missing episode list or an unknown index falls back to loading
            // the episode page by number. Progress is dismissed after the load call in both
            // branches.
            if (this.targetEpisode < 1 || getEpisodeList() == null || episode == null) {
                loadEpisodePage(this.targetEpisode);
                dismissProgress();
            } else {
                int episodeIndex = episode.index;
                // lastEpisodeIndex holds one less than Episode.index. For example, an episode with
                // index 5 stores 4, and lookups elsewhere add 1 back.
                this.lastEpisodeIndex = episodeIndex - 1;
                loadEpisodeSegment(episode.id, episodeIndex, false, true, false);
                dismissProgress();
            }
            incrementClickCount();
        }
    }

    /**
     * Rescaling is queued only when the size actually changes, so repeated reports of the same
     * size cost nothing.
     */
    @Override
    public void onVideoSizeChanged(int width, int height) {
        if (width != this.lastWidth || height != this.lastHeight) {
            this.lastWidth = width;
            this.lastHeight = height;
            this.videoWidth = width;
            this.videoHeight = height;
            this.handler.post(() -> fitVideoInLayout(mVideoMode));
        }
    }

    @Override
    protected void onAdLoaded(int adWidth, int adHeight) {
        super.onAdLoaded(adWidth, adHeight);
    }

    @Override
    protected void onPayFailed() {
        super.onPayFailed();
        // playingEpisodeIndex + 1 converts back to an Episode.index. While it is still -1 the
        // lookup asks for index 0. If no episode matches, nothing is reloaded.
        ComicDetailEpisodesResult.Episode episode = EpisodeCache.findByIndex(comicInfo.id, playingEpisodeIndex + 1);
        if (episode != null) {
            loadEpisodeSegment(episode.id, episode.index, true, false, false);
        }
    }

    /**
     * Retry and error flags and any pending request are cleared before the error dialog is shown.
     * This way a later retry starts from a clean state.
     */
    @Override
    public void onEpisodesError(int errorType, int errorCode) {
        isErrorShown = false;
        clearPendingRequest();
        if (isRetrying) {
            isRetrying = false;
        }
        showDialog("get_video_episode_error_dialog_tag");
    }

    @Override
    protected void onLoginRefreshed() {
        super.onLoginRefreshed();
        // The current episode is reloaded the same way as after a failed payment, so the refreshed
        // login state applies to it.
        ComicDetailEpisodesResult.Episode episode = EpisodeCache.findByIndex(comicInfo.id, playingEpisodeIndex + 1);
        if (episode != null) {
            loadEpisodeSegment(episode.id, episode.index, true, false, false);
        }
    }

    /**
     * cartoon_id is always included. from_spmid is forwarded only when non-empty, and
     * from_web_activity_id only when the source equals FROM_SPMID_MAIN. It may be null if the
     * intent lacks it.
     */
    @Override
    public Bundle getExtras() {
        Bundle extras = new Bundle();
        extras.putInt("cartoon_id", cartoonId);
        String spmid = getIntent().getStringExtra("from_spmid");
        if (!TextUtils.isEmpty(spmid)) {
            extras.putString("from_spmid", spmid);
            if (spmid != null && spmid.equals(FROM_SPMID_MAIN)) {
                extras.putString("from_web_activity_id", getIntent().getStringExtra("from_web_activity_id"));
            }
        }
        return extras;
    }

    /**
     * Only EPISODE_ERROR shows a toast. Other service errors are ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ServiceError error) {
        if (error.code == RequestCodes.EPISODE_ERROR) {
            ToastUtils.showShort(getString(R.string.player_episode_error));
        }
    }

    @Override
    public boolean enable() {
        return true;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    /**
     * Three fixed pages: 0 is detail, 1 is episodes and 2 is comments. Each created fragment is
     * also registered as the matching controller. getPageTitle indexes getLabelResIds() by
     * position, so that array needs at least getCount() entries.
     */
    static AdCardView getAdCardView(PlayerActivity activity) {
        return activity.adCardView;
    }

    static int getCartoonId(PlayerActivity activity) {
        return activity.cartoonId;
    }

    static CommentEditView getCommentEditView(PlayerActivity activity) {
        return activity.commentEditView;
    }

    static DanmakuView getDanmakuView(PlayerActivity activity) {
        return activity.danmakuView;
    }

    static int getEpisodeIndex(PlayerActivity activity) {
        return activity.episodeIndex;
    }

    static Animation getFadeInAnim(PlayerActivity activity) {
        return activity.fadeInAnim;
    }

    static long getLastClickTime(PlayerActivity activity) {
        return activity.lastClickTime;
    }

    static int getLastPosition(PlayerActivity activity) {
        return activity.lastPosition;
    }

    static ImageView getNextButton(PlayerActivity activity) {
        return activity.nextButton;
    }

    static ImageView getPlayButton(PlayerActivity activity) {
        return activity.playButton;
    }

    static int getPlayState(PlayerActivity activity) {
        return activity.playState;
    }

    static AdPreCinemaView getPreRollAd(PlayerActivity activity) {
        return activity.preRollAd;
    }

    static void setComicId(PlayerActivity activity, int value) {
        activity.comicId = value;
    }

    static void setCurrentTab(PlayerActivity activity, int value) {
        activity.currentTab = value;
    }

    static void setLastClickTime(PlayerActivity activity, long value) {
        activity.lastClickTime = value;
    }

    static BannerAdView getBannerAd(PlayerActivity activity) {
        return activity.bannerAd;
    }

    static int getBufferPercent(PlayerActivity activity) {
        return activity.bufferPercent;
    }

    static ShowChangeLayout getChangeLayout(PlayerActivity activity) {
        return activity.changeLayout;
    }

    // The progress tick's control bar: the player's bottom bar with the progress.
    static View getControlBar(PlayerActivity activity) {
        return activity.bottomControlBar;
    }

    static int getCurrentPosition(PlayerActivity activity) {
        return activity.currentPosition;
    }

    static int getDuration(PlayerActivity activity) {
        return activity.duration;
    }

    static int getErrorCount(PlayerActivity activity) {
        return activity.errorCount;
    }

    static PlayerGestureFrameLayout getGestureLayout(PlayerActivity activity) {
        return activity.gestureLayout;
    }

    static float getGestureStartValue(PlayerActivity activity) {
        return activity.gestureStartValue;
    }

    static int getLastEpisodeIndex(PlayerActivity activity) {
        return activity.lastEpisodeIndex;
    }

    static ImageView getLikeButton(PlayerActivity activity) {
        return activity.likeButton;
    }

    static ImageView getLockButton(PlayerActivity activity) {
        return activity.lockButton;
    }

    static int getRetryCount(PlayerActivity activity) {
        return activity.retryCount;
    }

    static int getSeekPosition(PlayerActivity activity) {
        return activity.seekPosition;
    }

    static int getSeekTarget(PlayerActivity activity) {
        return activity.seekTarget;
    }

    static SourceListResult getSourceList(PlayerActivity activity) {
        return activity.sourceList;
    }

    static View getTopBar(PlayerActivity activity) {
        return activity.topBar;
    }

    static Handler getUiHandler(PlayerActivity activity) {
        return activity.uiHandler;
    }

    static String[] getUrls(PlayerActivity activity) {
        return activity.urls;
    }

    static FrameLayout getVideoContainer(PlayerActivity activity) {
        return activity.videoContainer;
    }

    static int getVideoId(PlayerActivity activity) {
        return activity.comicId;
    }

    static VideoPlayer getVideoPlayer(PlayerActivity activity) {
        return activity.player;
    }

    static boolean isAdDisabled(PlayerActivity activity) {
        return activity.adDisabled;
    }

    static boolean isControlsLocked(PlayerActivity activity) {
        return activity.controlsLocked;
    }

    static boolean isHighDefinition(PlayerActivity activity) {
        return activity.highDefinition;
    }

    static void runPlayNext(PlayerActivity activity) {
        activity.playNext();
    }

    static void setAudioManager(PlayerActivity activity, AudioManager value) {
        activity.audioManager = value;
    }

    static void setAutoPlay(PlayerActivity activity, boolean value) {
        activity.autoPlay = value;
    }

    static void setControlsLocked(PlayerActivity activity, boolean value) {
        activity.controlsLocked = value;
    }

    static void setCurrentSource(PlayerActivity activity, VideoInfoResult.VideoInfo value) {
        activity.currentDetail = value;
    }

    static void setSeekPosition(PlayerActivity activity, int value) {
        activity.seekPosition = value;
    }

    static void setSeekTarget(PlayerActivity activity, int value) {
        activity.seekTarget = value;
    }

    static void setSwitching(PlayerActivity activity, boolean value) {
        activity.switching = value;
    }

    static void setSeekStartPosition(PlayerActivity activity, int value) {
        activity.seekStartPosition = value;
    }

    // Fields that the accessors below read and that no version of the class declared.
    private View errorLayout;
    private View retryButton;
    private TextView errorText;
    private int errorMessageId;
    private String errorMessage;
    private TextView partCountView;
    private int pauseSource;
    private int resumeSource;
    private boolean loadPending;
    private boolean handlerPending;
    private boolean waitingAd;
    private boolean adCompleted;
    private boolean rotationLocked;
    private Looper playerLooper;
    private PlayerView playerView;

    static View getErrorLayout(PlayerActivity activity) {
        return activity.errorLayout;
    }

    static View getRetryButton(PlayerActivity activity) {
        return activity.retryButton;
    }

    static TextView getErrorText(PlayerActivity activity) {
        return activity.errorText;
    }

    static int getErrorMessageId(PlayerActivity activity) {
        return activity.errorMessageId;
    }

    static String getErrorMessage(PlayerActivity activity) {
        return activity.errorMessage;
    }

    static TextView getPartCountView(PlayerActivity activity) {
        return activity.partCountView;
    }

    static ImageView getPlayStateIcon(PlayerActivity activity) {
        return activity.playButton;
    }

    static VideoPlayer getPlayerControl(PlayerActivity activity) {
        return activity.player;
    }

    static View getBottomBar(PlayerActivity activity) {
        return activity.bottomControls;
    }

    static Animation getBottomShowAnimation(PlayerActivity activity) {
        return activity.bottomBarShowAnim;
    }

    static Animation getBottomHideAnimation(PlayerActivity activity) {
        return activity.hideBottomAnim;
    }

    static int getLockedMargin(PlayerActivity activity) {
        return activity.controlBarHeightPx;
    }

    static int getUnlockedMargin(PlayerActivity activity) {
        return activity.controlBarMarginPx;
    }

    static TextView getPositionText(PlayerActivity activity) {
        return activity.currentTimeView;
    }

    static View getSeekHintLayout(PlayerActivity activity) {
        return activity.gesturePanel;
    }

    static TextView getSeekHintTimeText(PlayerActivity activity) {
        return activity.gestureTitle;
    }

    static TextView getSeekHintDeltaText(PlayerActivity activity) {
        return activity.gestureValue;
    }

    static Runnable getSeekHintUpdater(PlayerActivity activity) {
        return activity.adCountdownUpdater;
    }

    static TextView getClockText(PlayerActivity activity) {
        return activity.timeText;
    }

    static String formatCurrentTime(PlayerActivity activity) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
    }

    static TextView getStatusInfo(PlayerActivity activity) {
        return activity.statusTextView;
    }

    static View getStatusBar(PlayerActivity activity) {
        return activity.statusView;
    }

    static Runnable getHideControlsTask(PlayerActivity activity) {
        return activity.hideControlsTask;
    }

    static Runnable getShowControlsTask(PlayerActivity activity) {
        return activity.showControlsTask;
    }

    static Runnable getFastSeekTask(PlayerActivity activity) {
        return activity.fastSeekTask;
    }

    static int getFastSeekStep(PlayerActivity activity) {
        return activity.seekStep;
    }

    static boolean isActionEnabled(PlayerActivity activity) {
        return activity.hasNext;
    }

    static ImageView getPrevButton(PlayerActivity activity) {
        return activity.controlIcon;
    }

    static boolean canGoPrevious(PlayerActivity activity) {
        return activity.hasPrevious;
    }

    static View getEpisodeContainer(PlayerActivity activity) {
        return activity.findViewById(R.id.episode_fragment_container);
    }

    static int getCurrentEpisodeNumber(PlayerActivity activity) {
        return activity.episodeNumber;
    }

    static void setCurrentEpisodeNumber(PlayerActivity activity, int number) {
        activity.episodeNumber = number;
    }

    static int getEpisodeIndex2(PlayerActivity activity) {
        return activity.playingEpisodeIndex;
    }

    static PlayerHandler getEventHandler(PlayerActivity activity) {
        return activity.playerHandler;
    }

    static PlayerView getPlayerView(PlayerActivity activity) {
        return activity.playerView;
    }

    static void setPlayerView(PlayerActivity activity, PlayerView view) {
        activity.playerView = view;
    }

    static AudioManager getAudioController(PlayerActivity activity) {
        return activity.audioManager;
    }

    static int getPlayedPosition(PlayerActivity activity) {
        return activity.playedTime;
    }

    static void setSeekFraction(PlayerActivity activity, int volume) {
        activity.streamVolume = volume;
    }

    static void applyQuality(PlayerActivity activity, int percent) {
        activity.showVolumePercent(percent);
    }

    static int getVolumeBeforeMute(PlayerActivity activity) {
        return activity.gestureMode;
    }

    static void setFlowing(PlayerActivity activity, boolean active) {
        activity.gestureActive = active;
    }

    static void applySiteIndex(PlayerActivity activity, int position) {
        activity.seekTargetPosition = position;
        activity.handler.post(activity.adCountdownUpdater);
    }

    static void refreshAd(PlayerActivity activity) {
        activity.refreshBannerAd(true);
    }

    static void updateControls(PlayerActivity activity, boolean show) {
        if (show) {
            activity.showControls();
        } else {
            activity.hideControls();
        }
    }

    static void setPauseSource(PlayerActivity activity, int source) {
        activity.pauseSource = source;
    }

    static void setResumeSource(PlayerActivity activity, int source) {
        activity.resumeSource = source;
    }

    static void seekTo(PlayerActivity activity, int position) {
        activity.sendSeekMessage(position);
    }

    static void setTrackingTouch(PlayerActivity activity, boolean tracking) {
        activity.isSeeking = tracking;
    }

    static void scheduleAutoHide(PlayerActivity activity) {
        activity.scheduleAutoHide();
    }

    static void cancelAutoHide(PlayerActivity activity) {
        activity.cancelAutoHide();
    }

    static void hideControls(PlayerActivity activity) {
        activity.hideControls();
    }

    static void showControls(PlayerActivity activity) {
        activity.showControls();
    }

    static void resumePlayback(PlayerActivity activity) {
        activity.resumePlayback();
    }

    static void pausePlayback(PlayerActivity activity) {
        activity.pausePlayback();
    }

    static void startPlayback(PlayerActivity activity) {
        activity.startPlayback();
    }

    static void retryPlayback(PlayerActivity activity) {
        activity.retryPlayback();
    }

    static Runnable getProgressUpdater(PlayerActivity activity) {
        return activity.progressUpdater;
    }

    static void setRequestingUrl(PlayerActivity activity, boolean requesting) {
        activity.isPrepared = requesting;
    }

    static void setPlayRequest(PlayerActivity activity, ScriptResult request) {
        activity.currentRequest = request;
    }

    static void playWithRequest(PlayerActivity activity, int index, ScriptResult request) {
        activity.playSource(index, request);
    }

    static void onPlayUrlFailed(PlayerActivity activity) {
        activity.switchBackup();
    }

    static void recordWatchProgressFor(PlayerActivity activity, String step, int result) {
        activity.recordWatchProgress(step, result);
    }

    static void onDetailLoaded(PlayerActivity activity) {
        activity.emptyLayout.setEmptyType(4);
    }

    static void handleScreenClick(PlayerActivity activity, int episodeId, int episodeIndex, boolean firstPlay,
            boolean fromUser, boolean switchEpisode) {
        activity.loadEpisodeSegment(episodeId, episodeIndex, firstPlay, fromUser, switchEpisode);
    }

    static boolean isLoadPending(PlayerActivity activity) {
        return activity.loadPending;
    }

    static void setLoadPending(PlayerActivity activity, boolean pending) {
        activity.loadPending = pending;
    }

    static boolean isHandlerPending(PlayerActivity activity) {
        return activity.handlerPending;
    }

    static void setHandlerPending(PlayerActivity activity, boolean pending) {
        activity.handlerPending = pending;
    }

    static void setWaitingAd(PlayerActivity activity, boolean waiting) {
        activity.waitingAd = waiting;
    }

    static void setAdLoaded(PlayerActivity activity, boolean loaded) {
        activity.isAdLoaded = loaded;
    }

    static void setAdCompleted(PlayerActivity activity, boolean completed) {
        activity.adCompleted = completed;
    }

    static void setRotationLock(PlayerActivity activity, boolean locked) {
        activity.rotationLocked = locked;
    }

    static VideoPlayer getPlayerFragment(PlayerActivity activity) {
        return activity.player;
    }

    static boolean isInputBlocked(PlayerActivity activity) {
        return activity.adPlaying || activity.screenLocked;
    }

    static boolean isPreRollEnabled(PlayerActivity activity) {
        return activity.adsReady;
    }

    static SlidingTabLayout getSlidingTabs(PlayerActivity activity) {
        return activity.tabLayout;
    }

    static ToggleListener getMenuHelper(PlayerActivity activity) {
        return activity.toggleListener;
    }

    static void setCommentList(PlayerActivity activity, ToggleListener listener) {
        activity.toggleListener = listener;
    }

    static void setVideoController(PlayerActivity activity, Refreshable refreshable) {
        activity.refreshable = refreshable;
    }

    static MiniInterstitialAdView getOverlayAd(PlayerActivity activity) {
        return activity.interstitialAd2;
    }

    static Bundle buildSpmBundle(PlayerActivity activity) {
        return activity.buildEpisodeBundle();
    }

    static Menu2 buildShareMenuData(PlayerActivity activity, Bundle bundle) {
        return activity.buildShareMenu(bundle);
    }

    static void toggleFullscreen(PlayerActivity activity) {
        activity.setRequestedOrientation(activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    static void requestOrientation(PlayerActivity activity, int orientation) {
        if (!activity.rotationLocked) {
            activity.setRequestedOrientation(orientation);
        }
    }

    static SimpleDateFormat getTimeFormat() {
        return timeFormat;
    }

    static void setTimeFormat(SimpleDateFormat format) {
        timeFormat = format;
    }

    static void clearCommentInput(PlayerActivity activity) {
        activity.commentInput.setText("");
    }

    static void closeInputPanel(PlayerActivity activity) {
        activity.hideCommentInput();
    }

    static void dismissExportDialog(PlayerActivity activity) {
        activity.dismissDialog("export_dialog_tag");
    }

    static Runnable getHideAdTask(PlayerActivity activity) {
        return activity.dismissTask;
    }

    static Runnable getStartPlayTask(PlayerActivity activity) {
        return activity.loadRunnable;
    }

    private void goBack() {
        onBackPressed();
    }

    private void leavePlayer() {
        finish();
    }

    private void exitPage() {
        stopPlayback();
        savePlayHistory();
        finish();
    }

    private void requestLogin(int requestCode) {
        lastRequestCode = requestCode;
        showLoginPrompt();
    }

    private void startLogin() {
        showLoginPrompt();
    }

    private void hideSoftKeyboard() {
        KeyboardUtils.hideKeyboard(getApplicationContext(), commentEditView);
    }

    private void showDialogByTag(String tag) {
        showDialog(tag);
    }

    private void showEditDialog(String tag) {
        showDialog(tag);
    }

    static void handleWebResult(PlayerActivity activity, WebResponse response) {
        activity.detailCallback.onResponse(response);
    }

    static void hideGestureViews(PlayerActivity activity) {
        activity.gesturePanel.setVisibility(View.GONE);
    }

    static void hideSeekViews(PlayerActivity activity) {
        activity.gesturePanel.setVisibility(View.GONE);
        activity.seekPosition = -1;
    }

    static void hideMenu(PlayerActivity activity) {
        activity.hideMenus();
    }

    static void openUrl(PlayerActivity activity, String url) {
        AppRouter.openUrlWithSpmId(activity, url, SpmReporter.buildMainSpm("player_video.comment_link.0"));
    }

    static void openEpisodeSource(PlayerActivity activity, int episodeIndex, ScriptResult request) {
        activity.sendSourceMessage(episodeIndex, null);
    }

    private void playVideo(int cartoonId, int episodeIndex, int videoId, int position) {
        this.comicId = videoId;
        pendingEpisodePosition = position;
        loadEpisodeIndex(episodeIndex + 1);
    }

    static void refreshControls(PlayerActivity activity) {
        activity.refreshControls();
    }

    static void refreshDetailView(PlayerActivity activity) {
        activity.refreshDetailViews();
    }

    static void refreshEpisodeOrder(PlayerActivity activity) {
        if (activity.adController != null) {
            activity.adController.refresh();
        }
    }

    static void refreshPlayerStateStatic(PlayerActivity activity) {
        activity.updatePlayState();
    }

    static void refreshPlaylist(PlayerActivity activity) {
        activity.loadEpisodePage(activity.episodeNumber);
    }

    static void refreshProgress(PlayerActivity activity) {
        activity.handler.post(activity.progressUpdater);
    }

    private void reportEpisodeSwitch(int cartoonId, int toIndex, int fromIndex, int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("cartoon_id", cartoonId);
        bundle.putInt("from", fromIndex);
        bundle.putInt("to", toIndex);
        SpmReporter.reportClick("player_video.episode_switch.0", bundle);
        lastEpisodeIndex = position;
    }

    static void requestEpisodePage(PlayerActivity activity, int episodeIndex) {
        activity.loadEpisodePage(episodeIndex);
    }

    static void resetSeekState(PlayerActivity activity) {
        activity.resetSeekProgress();
    }

    static void restoreAfterAd(PlayerActivity activity) {
        activity.restorePlaybackUi();
    }

    static void showLoadingViewStatic(PlayerActivity activity) {
        activity.showLoading();
    }

    static void stopProgressTimer(PlayerActivity activity) {
        activity.stopProgressUpdates();
    }

    private void trackEvent(String event) {
        Bundle bundle = buildEpisodeBundle();
        bundle.putString("event", event);
        SpmReporter.reportEvent("player_video." + event + ".0", bundle);
    }

    static void triggerSecondaryRefresh(PlayerActivity activity) {
        activity.refreshFavoriteState();
    }

    static void updateAdState(PlayerActivity activity) {
        activity.refreshAdState();
    }

    static void updateCatalog(PlayerActivity activity) {
        activity.updateTabTitles();
    }

    static void adjustBrightness(PlayerActivity activity, int level) {
        activity.setBrightness(level / 255f);
    }

    private void applyRefresh() {
        refreshRequested = false;
        reload();
    }

    static void applyScript(PlayerActivity activity, int index, ScriptResult script) {
        activity.progressSource(index, script);
    }

    private void applyWindowInsets(ConstraintLayout layout) {
        layout.setPadding(layout.getPaddingLeft(), notchHeight, layout.getPaddingRight(), layout.getPaddingBottom());
    }

    private void bindComic(int comicId) {
        this.comicId = comicId;
        this.cartoonId = comicId;
    }

    /** Whether the script's urls go to the second player kind (PlayerRegistry: 0 the system player, 1 IjkPlayer), if it is there. */
    private boolean canUseSource(ScriptResult script) {
        return script != null && script.urls != null && script.urls.length > 0 && PlayerRegistry.getPlayer(1) != null;
    }

    private void cancelHideControls() {
        handler.removeCallbacks(hideControlsTask);
    }

    private void cancelProgressUpdates() {
        handler.removeCallbacks(progressUpdater);
    }

    private void clearPendingFlag(int flag) {
        pendingFlag = ~flag & pendingFlag;
    }

    private void clearPendingRequest() {
        pendingSourceIndex = -1;
        pendingUrl = null;
    }

    // Message 23, sent when the player has prepared the current segment.
    static void clearVideoSurface(PlayerActivity activity) {
        activity.onEpisodeReady();
    }

    private void closePanel() {
        openPanel = 0;
        removeOverlayFragment();
    }

    private void closePanels() {
        closePanel();
        closeEpisodePanel();
    }

    private boolean isPanelShowing() {
        return isFragmentShowing();
    }

    private boolean containsSensitiveWords(String text) {
        // The app keeps no list of such words; the server judges a posted comment.
        return false;
    }

    private void copyEpisodeLink() {
        copyToClipboard();
    }

    static void dismissControlBar(PlayerActivity activity) {
        activity.handler.post(activity.hideControlsTask);
    }

    static void dismissScriptPanel(PlayerActivity activity) {
        activity.handler.post(activity.hideMenuTask);
    }

    static void dismissSeekInfo(PlayerActivity activity) {
        activity.handler.post(activity.adCountdownUpdater);
    }

    private void enterFullscreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        isFullScreen = true;
    }

    static void exitScreenshot(PlayerActivity activity) {
        activity.handler.post(activity.showPlayIconTask);
    }

    private void fastForward() {
        seekStep = 10000;
        handler.post(fastSeekTask);
    }

    private void rewind() {
        seekStep = -10000;
        handler.post(fastSeekTask);
    }

    private ComicDetailEpisodesResult.Episode findEpisode(int index) {
        return comicInfo == null ? null : EpisodeCache.findByIndex(comicInfo.id, index);
    }

    private int findPrevSegmentIndex() {
        return findPreviousSegmentIndex();
    }

    private boolean hasNextSegment() {
        return hasNext();
    }

    private boolean hasPrevSegment() {
        return hasPrevious();
    }

    private PlaySegment firstSegmentOf(ScriptResult request) {
        return request == null ? null : new PlaySegment(request);
    }

    private void hideControlsAnimated() {
        hideControls();
    }

    private void hideControlsNow() {
        topControls.setVisibility(View.GONE);
        bottomControls.setVisibility(View.GONE);
        lockButton.setVisibility(View.GONE);
    }

    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    private void showLoading(int textId) {
        loadingText.setText(textId);
        showLoading();
    }

    private void setLoadingText(int textId) {
        loadingText.setText(textId);
    }

    private void showMessage(int textId) {
        ToastUtils.showShort(getString(textId));
    }

    private void showLoadingText(int textId) {
        showLoading(textId);
    }

    private void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    private void hideLoadingView() {
        hideLoading();
    }

    private void startLoading() {
        showLoading();
    }

    private void initBannerAd() {
        refreshBannerAd(showBannerAd);
    }

    private void initPauseAd() {
        adFinished = false;
    }

    private void loadBannerAd() {
        setupAds();
    }

    private void initStatusBar() {
        statusView = findViewById(R.id.status_bar);
        statusTextView = (TextView) findViewById(R.id.status_text);
    }

    private void initGestureViews() {
        // The player's views that the other pieces of the class read under their own names.
        videoContainer = surfaceContainer;
        // The first player is made on it as a change of player kind makes the next one (nothing else makes one).
        handler.post(playerSetupTask);
        loadingView = loadingLayout;
        backButton = (ImageView) findViewById(R.id.back_button);
        moreButton = menuMoreButton;
        playerLayout = (LinearLayout) findViewById(R.id.player_layout);
        topControls = findViewById(R.id.top_controls);
        bottomControls = controlPanel;
        topControlBar = topControls;
        bottomControlBar = controlPanel;
        bottomShade = findViewById(R.id.player_bottom_shade);
        overlayView = findViewById(R.id.player_overlay);
        likeButton = (ImageView) findViewById(R.id.player_like);
        likeView = likeButton;
        episodesButton = (ImageView) findViewById(R.id.player_episodes);
        controlIcon = (ImageView) findViewById(R.id.player_prev);
        playOptionView = (TextView) findViewById(R.id.player_play_option);
        noticeText = (TextView) findViewById(R.id.player_notice);
        adContainer2 = (RelativeLayout) findViewById(R.id.player_ad_container2);
        hideAnim = fadeOutAnim;
        controller = payButtonsHolder;
        errorLayout = findViewById(R.id.error_layout);
        retryButton = findViewById(R.id.retry_button);
        errorText = (TextView) findViewById(R.id.error_text);
        partCountView = (TextView) findViewById(R.id.part_count);
        timeText = (TextView) findViewById(R.id.clock_text);
        retryButton.setOnClickListener(retryClickListener);
    }

    private void initEpisodeViews() {
        initTabViews();
        setupEpisodePager();
    }

    private void initDetailViews() {
        refreshDetailViews();
        updateTitle();
    }

    private void loadVideo() {
        resetPlaybackState();
        loadVideoSources();
    }

    private void loadVideoInfo() {
        VideoApi.requestVideoInfo(comicId, detailCallback);
    }

    private void requestVideoDetail() {
        loadDetail(detailId);
    }

    static void retryLoadDetail(PlayerActivity activity, int detailId) {
        activity.loadDetail(detailId);
    }

    static void onAdConfigLoaded(PlayerActivity activity) {
        activity.loadVideo();
    }

    private void onGuideClosed() {
        isGuideShown = false;
        startPlaybackIfReady();
    }

    private void onGuideSkipped() {
        startPlaybackIfReady();
    }

    static void playFrom(PlayerActivity activity, int position) {
        activity.accumulatedTime = position;
        activity.startPlayback();
    }

    static void playPrevEpisode(PlayerActivity activity) {
        activity.playPreviousEpisode();
    }

    private void playPreviousEpisode() {
        int previous = findPreviousSegmentIndex();
        if (previous >= 0) {
            loadEpisodeIndex(previous + 1);
        }
    }

    // The script's result comes on the script loader's thread: its source is played on the player handler (message 16).
    private void playSource(int index, ScriptResult request) {
        Handler handler = playerHandler;
        if (handler != null) {
            handler.obtainMessage(16, index, 0, request).sendToTarget();
        }
    }

    private void playSource(PlaySegment segment) {
        sendSourceMessage(currentEpisodeIndex, segment);
    }

    private void postComment(String text) {
        sendComment(text);
    }

    private void postHideControls() {
        handler.postDelayed(hideControlsTask, 3000L);
    }

    private void postResumeMessage() {
        if (playerHandler != null) {
            playerHandler.sendEmptyMessage(0);
        }
    }

    static void startLoad(PlayerActivity activity) {
        activity.loadVideoSources();
    }

    private void trackStep(String step) {
        currentEventLog = new EventLog(step);
    }

    private void recordWatchProgress(String step, int result) {
        finishEventLog(step, result);
    }

    private void refreshAdState() {
        adPlaying = preRollAd != null && preRollAd.getVisibility() == View.VISIBLE;
    }

    private void refreshControls() {
        refreshNavigation();
        updatePlayIcon();
    }

    private void refreshFavoriteState() {
        updateFavoriteState();
    }

    private void refreshPlayback() {
        requestProgressUpdate();
    }

    private void refreshDetailViews() {
        if (comicInfo != null && titleView != null) {
            titleView.setText(comicInfo.title);
        }
    }

    private void releaseKeyguard() {
        reenableKeyguard();
    }

    // The player's engine is released; the player itself opens a new one with the next source.
    private void releasePlayer() {
        if (player != null) {
            player.release2();
        }
        playState = 0;
    }

    /**
     * Hands the urls to the player from the player thread: the player opens them on the looper it is
     * given them from (its worker), and on the main looper it has none.
     */
    private void openSource(int kind, int index, HashMap headers, int seekMsec) {
        VideoPlayer videoPlayer = player;
        String[] sources = urls;
        int[] durations = segmentDurations;
        int[] offsets = extraOffsets;
        new Handler(playerLooper).post(() -> videoPlayer.setDataSource(kind, sources, durations, index, headers, offsets, seekMsec));
    }

    private void releaseResources() {
        releaseAudioFocus();
        stopProgressUpdates();
        // The player thread's own looper ends its loop; quitPlayerThread quits the calling
        // thread's, which is the main one here.
        if (playerLooper != null) {
            playerLooper.quit();
            playerLooper = null;
        }
        playerHandler = null;
    }

    private void reload() {
        loadEpisodeIndex(episodeNumber);
    }

    private void reportPlayback() {
        reportPlayRecord();
    }

    private void reportShareSource(String source) {
        Bundle bundle = buildEpisodeBundle();
        bundle.putString("source", source);
        SpmReporter.reportClick("player_video.menu_share.0", bundle);
    }

    private void resetAdFlags() {
        adFinished = false;
        adRequested = false;
    }

    private void resetControlsTimer() {
        scheduleAutoHide();
    }

    private void resetPlayerHandler() {
        if (playerHandler != null) {
            playerHandler.removeCallbacksAndMessages(null);
        }
    }

    static void resetPlayerState(PlayerActivity activity) {
        activity.resetPlaybackState();
    }

    private void resetPlayerViews() {
        progressBar.setProgress(0);
        progressBar.setSecondaryProgress(0);
    }

    private void resetSource() {
        sourceIndex = -1;
        clearPendingSource();
    }

    // Playback goes on (the media keys' play, a prepared segment, a closed dialog): the player plays, its progress shows.
    private void restartProgressTimer() {
        resumePlayback();
        handler.removeCallbacks(progressUpdater);
        handler.post(progressUpdater);
    }

    private void retryPlayback() {
        errorCount = 0;
        handler.post(hideErrorTask);
        loadVideo();
    }

    static void runDismissGuide(PlayerActivity activity) {
        activity.closeGuide();
    }

    static void runLayoutGuide(PlayerActivity activity) {
        activity.guideView.requestLayout();
    }

    static void runPrepareNext(PlayerActivity activity) {
        activity.reportPlayback();
    }

    static void runScheduledUpdate(PlayerActivity activity) {
        activity.requestControlsUpdate();
    }

    static void saveWatchHistory(PlayerActivity activity) {
        activity.savePlayHistory();
    }

    static void stopPlayer(PlayerActivity activity) {
        activity.stopPlayback();
    }

    private void stopPlayback() {
        if (player != null) {
            player.releasePlayer(true);
        }
        playState = 0;
    }

    private void scheduleHide() {
        scheduleAutoHide();
    }

    private void selectSource(int index, ScriptResult request) {
        sourceIndex = index;
        sendSourceMessage(index, null);
    }

    private void setAutoPlayEnabled(boolean enabled) {
        autoPlayEnabled = enabled;
    }

    static void setLastOrientation(PlayerActivity activity, int orientation) {
        activity.lastRotation = orientation;
    }

    static void setPlayedPosition(PlayerActivity activity, int position) {
        activity.playedTime = position;
    }

    private void setVideoSize(int width, int height) {
        ViewGroup.LayoutParams params = surfaceContainer.getLayoutParams();
        params.width = width;
        params.height = height;
        surfaceContainer.setLayoutParams(params);
    }

    private void shareByBundle(Bundle extra, ShareBundle bundle) {
        ShareRouter.shareDetailInfo(this, getSupportFragmentManager(), comicInfo, bundle, extra);
    }

    private void shareComic(String title, String url) {
        shareLink(title, url);
    }

    private void shareLink(String title, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, title + " " + url);
        startActivity(Intent.createChooser(intent, title));
    }

    private void showCastPanel() {
        showDialog("cast_dialog_tag");
    }

    private void showCommentPanel() {
        openPanel = 2;
        episodePager.setCurrentItem(2);
    }

    private void showInfoPanel() {
        openPanel = 1;
        episodePager.setCurrentItem(0);
    }

    static void showControlBar(PlayerActivity activity) {
        activity.handler.post(activity.showControlsTask);
    }

    private void showVolumePercent(int percent) {
        showChangeProgress(percent);
    }

    private void startPlaybackIfReady() {
        if (adConfigLoaded && !adLoading) {
            startPlayback();
        }
    }

    private void stopProgressUpdates() {
        handler.removeCallbacks(progressUpdater);
    }

    static void stopReadTimer(PlayerActivity activity) {
        activity.recordReadTime();
    }

    static void submitReadTime(PlayerActivity activity) {
        activity.uploadReadTime();
    }

    static void switchDefinition(PlayerActivity activity) {
        activity.checkDefinitionAndToggle();
    }

    private void switchDefinition(boolean high) {
        highDefinition = high;
        PlayerPreferences.setDefinition(high ? 1 : 0);
        reload();
    }

    static void triggerSourceUpdate(PlayerActivity activity) {
        activity.togglePlayPause();
    }

    static void triggerViewUpdate(PlayerActivity activity) {
        activity.toggleControls();
    }

    private void trySwitchSite() {
        switchBackup();
    }

    private void updateEpisode(int episodeId, int episodeIndex) {
        episodeNumber = episodeIndex;
        chapterIndex = episodeIndex - 1;
    }

    private void updateEpisodeViews() {
        updateTitle();
    }

    private void updateLayout() {
        updateOrientationLayout();
    }

    private void updateOrientation() {
        layoutReady = true;
        updateOrientationLayout();
    }

    private void updateMenuButtons() {
        invalidateOptionsMenu();
    }

    private void updatePlayIcon() {
        handler.post(playState == 2 ? showPauseIconTask : showPlayIconTask);
    }

    private void updatePlayState() {
        updatePlayIcon();
    }

    static void updatePlayStateViews(PlayerActivity activity) {
        activity.updatePlayIcon();
    }

    private void updatePlayingState(boolean playing) {
        isPlaying = playing;
    }

    static void updateShareInfo(PlayerActivity activity) {
        activity.invalidateOptionsMenu();
    }

    private void updateTabTitles() {
        if (tabLayout != null) {
            tabLayout.notifyDataSetChanged();
        }
    }

    private void updateTitle() {
        // The playing episode's title when the work's episodes are known, else the video's.
        ComicDetailEpisodesResult.Episode episode = findEpisode(episodeNumber);
        if (titleView != null) {
            titleView.setText(episode != null ? episode.title : getEpisodeTitle());
        }
    }

    static void updateVideoInfo(PlayerActivity activity) {
        activity.loadVideoInfo();
    }

    // Tasks and listeners that the class posts or sets and that no version declared.
    private final String requestTag = "player_video";
    private final String spmSource = SpmReporter.buildMainSpm("player_video.0");
    private View headerView;
    private View toolbarView;
    private final ResponseCallback commentPostCallback = new ResponseCallback() {
        @Override
        public void onResponse(WebResponse response) {
            onCommentSendResult(response);
        }
    };
    private final Animation.AnimationListener animationListener = controlsAnimationListener;
    private final Animation.AnimationListener commentHideAnimListener = hideAnimListener;
    private final Runnable seekTask = fastSeekTask;
    private final Runnable progressTicker = progressUpdater;
    private final Runnable urlReadyTask = hideErrorTask;
    private final Runnable showHintTask = showControlsTask;
    private final Runnable hideSourceHintTask = hideMenuTask;
    private final Runnable loadDetailTask = new Runnable() {
        @Override
        public void run() {
            if (comicInfo != null) {
                startPlayback();
            } else {
                loadDetail(detailId);
            }
        }
    };
    private final Runnable updateNextButtonTask = new Runnable() {
        @Override
        public void run() {
            if (nextEpisodeButton != null) {
                nextEpisodeButton.setEnabled(hasNext);
            }
        }
    };
    private final View.OnClickListener danmakuToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            danmakuEnabled = !danmakuEnabled;
            DanmakuSettings.setMode(danmakuEnabled ? 1 : 0);
            danmakuToggle.setText(danmakuEnabled ? R.string.danmaku_on : R.string.danmaku_off);
            danmakuView.setVisibility(danmakuEnabled ? View.VISIBLE : View.GONE);
        }
    };
    private final View.OnClickListener sendCommentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            sendComment(commentInput.getText().toString());
        }
    };
    private final View.OnClickListener optionMenuListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showSettingsMenu();
        }
    };
    private final View.OnClickListener moreMenuListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showSharePanel();
        }
    };
    private final View.OnClickListener toolMenuListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showDetailMenu(buildEpisodeBundle());
        }
    };

    public int getCartoonId() {
        return cartoonId;
    }

    static void setLastSeekTime(PlayerActivity activity, int position) {
        activity.lastSeekTime = position;
    }

    static void setPlaybackPosition(PlayerActivity activity, int position) {
        activity.currentPosition = position;
    }

    static void setSeekOffset(PlayerActivity activity, float value) {
        activity.gestureStartValue = value;
    }

    private void openEpisode(int comicId, int episodeId) {
        ComicDetailEpisodesResult.Episode episode = EpisodeCache.findById(comicId, episodeId);
        if (episode != null) {
            loadEpisodeSegment(episode.id, episode.index, false, true, true);
        }
    }

    private ArrayList buildShareItems(Bundle bundle) {
        return buildPlaybackMenu(bundle);
    }

    private void handleBack() {
        onBackPressed();
    }

    private void handleCompletion() {
        onVideoCompleted();
    }

    private void handleError() {
        showPlayError();
    }

    private void hideMenus() {
        hideSettingsMenu();
        closePanel();
    }

    private void hideSettingsMenu() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    private void showSettingsMenu() {
        MenuSheetDialog.show(getSupportFragmentManager(), "menu_settings", buildSettingsMenu(buildEpisodeBundle()));
    }

    private void showSharePanel() {
        reportShareSource("more");
        MenuSheetDialog.show(getSupportFragmentManager(), "menu_footer_share_data", buildShareMenu(buildEpisodeBundle()));
    }

    private void loadEpisodeList() {
        loadEpisodePage(episodeNumber);
    }

    private void onBufferingStart() {
        isBuffering = true;
        bufferStartTime = System.currentTimeMillis();
        showLoading();
    }

    private void onBufferingEnd() {
        isBuffering = false;
        bufferDuration += System.currentTimeMillis() - bufferStartTime;
        hideLoading();
    }

    private void onPlayInfoLoaded(int requestId, VideoInfoResult.VideoInfo info) {
        playInfoLoaded = true;
        loadVideoSources();
    }

    private void onPreCinemaAdResult(String result) {
        if (result == null) {
            onPreCinemaAdFinished();
        } else {
            loadPreRollAd(result);
        }
    }

    private void onRequestResult(RequestResult result) {
        if (result != null && !TextUtils.isEmpty(result.message)) {
            ToastUtils.showShort(result.message);
        }
    }

    private void onResumeEpisode() {
        resumePlayback();
    }

    private void onSourceSelected(int index) {
        selectSource(index, null);
    }

    private void onVideoCompleted() {
        isCompleted = true;
        recordReadTime();
        savePlayHistory();
        if (autoNext) {
            advanceToNextEpisode();
        }
    }

    private void onVideoError(int code) {
        lastError = code;
        errorCount++;
        switchBackup();
    }

    private void onVideoPaused() {
        playState = 3;
        updatePlayIcon();
    }

    private void onVideoPrepared() {
        isPrepared = true;
        hideLoading();
        updateProgressViews();
    }

    private void onVideoStarted() {
        playState = 2;
        initRecordReadTime();
        updatePlayIcon();
        if (playerHandler != null) {
            playerHandler.removeMessages(49);
            playerHandler.sendEmptyMessage(49);
        }
    }

    private void refreshSourceViews() {
        refreshNavigation();
    }

    private void selectEpisode(int index) {
        ComicDetailEpisodesResult.Episode episode = findEpisode(index);
        if (episode != null) {
            loadEpisodeSegment(episode.id, episode.index, false, true, true);
        } else {
            loadEpisodePage(index);
        }
    }

    private void sendDanmaku(String text) {
        if (danmakuController != null && !TextUtils.isEmpty(text)) {
            danmakuController.send(text, currentPosition);
        }
    }

    private void setDefinition(int definition) {
        switchDefinition(definition == 1);
    }

    private void setFullscreen(boolean fullscreen) {
        isFullScreen = fullscreen;
        updateFullscreenState();
    }

    private void setPlaySpeed(float speed) {
        playbackSpeed = speed;
    }

    private void updateEpisodeInfo() {
        updateTitle();
    }

    private void updateFullscreenState() {
        setRequestedOrientation(isFullScreen ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private void updatePlayButton() {
        updatePlayIcon();
    }

    private void updateProgressViews() {
        handler.post(progressUpdater);
    }

    static void applyBrightness(PlayerActivity activity, float value) {
        activity.applyBrightness(value, false);
    }

    static void exitPlayer(PlayerActivity activity) {
        activity.exitPlayer();
    }

    static String getEpisodeTitle(PlayerActivity activity) {
        return activity.getEpisodeTitle();
    }

    static ArrayList getEpisodeList(PlayerActivity activity) {
        return activity.getEpisodeList();
    }

    static void resetPlayback(PlayerActivity activity) {
        activity.resetPlayback();
    }

    static void loadEpisode(PlayerActivity activity) {
        activity.loadEpisode();
    }

    static void playNextEpisode(PlayerActivity activity) {
        activity.playNextEpisode();
    }

    private void setControlsLocked(boolean locked) {
        controlsLocked = locked;
    }

    @Override
    public void onLoadStart() {
        showLoading();
    }

    @Override
    public void onLoadSuccess() {
        hideLoading();
    }

    ArrayList buildShareItemsFor(Bundle extras) {
        return buildShareItems(extras);
    }

    @Override
    public void showShareDialog(Bundle bundle) {
        MenuSheetDialog.show(getSupportFragmentManager(), "menu_footer_share_data", buildShareMenu(bundle));
    }

    Unit shareLinkFrom() {
        shareLink(comicInfo.title, comicInfo.shareUrl);
        return Unit.INSTANCE;
    }

    Unit shareToFacebookFrom(Bundle extras, ShareBundle bundle) {
        shareToFacebook(extras, bundle);
        return Unit.INSTANCE;
    }

    Unit shareToFacebookStoryFrom(Bundle extras, ShareBundle bundle) {
        shareToFacebookStory(extras, bundle);
        return Unit.INSTANCE;
    }

    Unit shareToTiktokFrom(Bundle extras, ShareBundle bundle) {
        shareToTiktok(extras, bundle);
        return Unit.INSTANCE;
    }

    private class TabPagerAdapter extends FragmentPagerAdapter {

        private TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            Bundle extras = new Bundle();
            extras.putSerializable("detail_info", comicInfo);
            Fragment fragment = null;

            switch (pos) {
                case 0:
                    fragment = FragmentFactory.createDetailFragment(PlayerActivity.this, getSupportFragmentManager(),
                        lastRequestCode);
                    // The factory result is cast to both DetailPresenter and Refreshable. It must
                    // implement both, or a ClassCastException is thrown.
                    PlayerActivity.setCommentPanel(PlayerActivity.this, (DetailPresenter) fragment);
                    PlayerActivity.setVideoController(PlayerActivity.this, (Refreshable) fragment);
                    break;
                case 1:
                    // defaultOrder true passes order 0, and false passes order 1.
                    int order = defaultOrder ? 0 : 1;
                    // layoutType 2 selects the strip, 3 selects the grid and any other value
                    // selects the plain list. In all three, this activity becomes the episode list
                    // callback.
                    switch (comicInfo.showType) {
                        case 2:
                            fragment = FragmentFactory.createEpisodeStripFragment(PlayerActivity.this, getSupportFragmentManager(), lastRequestCode, order);
                            PlayerActivity.setAdController(PlayerActivity.this, (EpisodeListView) fragment);
                            PlayerActivity.getEpisodeListView(PlayerActivity.this).setListener(PlayerActivity.this);
                            break;
                        case 3:
                            fragment = FragmentFactory.createEpisodeGridFragment(PlayerActivity.this, getSupportFragmentManager(), lastRequestCode, order);
                            PlayerActivity.setAdController(PlayerActivity.this, (EpisodeListView) fragment);
                            PlayerActivity.getEpisodeListView(PlayerActivity.this).setListener(PlayerActivity.this);
                            break;
                        default:
                            fragment = FragmentFactory.createEpisodeListFragment(PlayerActivity.this, getSupportFragmentManager(), lastRequestCode, order);
                            PlayerActivity.setAdController(PlayerActivity.this, (EpisodeListView) fragment);
                            PlayerActivity.getEpisodeListView(PlayerActivity.this).setListener(PlayerActivity.this);
                            break;
                    }
                    break;
                case 2:
                    fragment = FragmentFactory.createCommentFragment(PlayerActivity.this,
                            getSupportFragmentManager(), lastRequestCode);
                    PlayerActivity.setCommentList(PlayerActivity.this, (ToggleListener) fragment);
                    break;
            }

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int pos) {
            return getResources().getString(getMenuTitleIds()[pos]);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public int getItemPosition(Object object) {
            // always recreate pages on data change
            return -1;
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }
}
