package com.sysato.comic.apps.player;

import app.account2.ProfileResponse;
import app.account2.UserSession;
import ad.AdCallback;
import app.analytics.ShareTrackerHub;
import api.AdRouter;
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
import app.player4.VideoPlayer;
import popup.PlayerPopup;
import request.PlayRequest;
import request.PlayRequestListener;
import app.share.ShareDialogHost;
import app.player2.BatteryMonitor;
import app.player2.PlayStatReporter;
import surface.SurfaceController;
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
import com.bravovio.ad.JAdPreCinemaView;
import com.bravovio.ad.MiniInterstitialAdView;
import com.bravovio.ad.video.AdCardView;
import com.bravovio.script.ScriptManager;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Screen that plays one episode, with tabs underneath and gesture control over the video. Network
 * replies reach it through detailCallback and playerCallback. Both drop or reject replies that no
 * longer match the current video or episode.
 */
public class PlayerActivity extends ReadBaseActivity implements VideoPlayer.Listener, EpisodeListCallback, DetailView,
        LoadStateListener, PageEventListener, StatusCallback, PageSource, ShareDialogHost {
    private boolean controlsHidden = false;

    private Runnable resetPlayIconTask = new Runnable() {

        @Override
        public void run() {
            PlayerActivity.getPlayPauseIcon(PlayerActivity.this).setImageResource(R.drawable.ic_player_play);
        }
    };

    private AdCallback adapterCallback = new AdCallback() {};

    private boolean isAutoPlay = false;

    private Runnable adDismissTask = new Runnable() {
        @Override
        public void run() {
            if (PlayerActivity.getPlayerControl(PlayerActivity.this) != null) {
                PlayerActivity.getPlayerControl(PlayerActivity.this).stop();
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
     * Maps the device tilt to one of two stored values. Tilts outside both bands leave the stored
     * value as it was.
     */
    private class OrientationListener extends OrientationEventListener {

        OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // Reported while the phone lies flat. Skipping it keeps the last value instead of
            // resetting it.
            if (ORIENTATION_UNKNOWN == orientation) {
                return;// 手机平放时
            }
            // The bands are open and 60 degrees wide. A reading of 270 stores 0 and a reading of
            // 90 stores 8. Readings such as 0, 180, 240 or 300 change nothing.
            if (orientation > 240 && orientation < 300) {
                PlayerActivity.setReplayCount(PlayerActivity.this, 0);
            } else if (orientation > 60 && orientation < 120) {
                PlayerActivity.setReplayCount(PlayerActivity.this, 8);
            }
        }
    }

    /**
     * Holds a list with two ints. Items may be null, and isEmpty treats null the same as an empty
     * list.
     */
    public static class ItemList {
        public ArrayList items;
        public int first;
        public int second;

        static boolean isEmpty(ItemList list) {
            return list.hasNoItems();
        }

        private boolean hasNoItems() {
            ArrayList list = items;
            return list == null || list.isEmpty();
        }

        private ItemList(int first, int second) {
            this.first = first;
            this.second = second;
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
     * Tab order is episodes, detail, comments. Tab indexes such as currentTabIndex rely on this
     * order.
     */
    private static final int[] MENU_TITLE_IDS = new int[]{R.string.player_tab_episodes,
            R.string.player_tab_detail, R.string.player_tab_comments};
    private float touchStartX;
    private float touchStartY;
    private PlayerGestureFrameLayout gestureLayout;
    private float playbackSpeed;
    private FrameLayout videoContainer;
    private ConstraintLayout rootLayout;
    private VideoInfoResult.VideoInfo currentSource;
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
    private PlayerHandler uiHandler;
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
    private PlayRequest currentRequest;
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
    private CommentCallback commentCallback;
    private ImageView coverImage;
    private int displayWidth;
    private Refreshable refreshable;
    private FrameLayout adContainer;
    private int displayHeight;
    private ToggleListener toggleListener;
    private JAdPreCinemaView interstitialAd;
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
    private CommentTextWatcher commentWatcher;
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
    private int brightness;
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
    private PlayerPopup playerPopup;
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
    private LinearLayout controlBar;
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
                            PlayerActivity.setFullscreen(PlayerActivity.this, PlayerPreferences.getDefinition() == 1);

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
            } else if (RequestCodes.VIDEO_INFO_REQUEST == response.code) {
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
            } else if (RequestCodes.SOURCE_REQUEST == response.code) {
                if (response.extras != null) {
                    int videoId = response.extras.getInt("extra_video_id", -1);
                    int episodeId = response.extras.getInt("extra_episode_id", -1);
                    // Unlike the other branches, a mismatch here returns quietly with no dialog.
                    // An episode id of -1 means only the video id is compared.
                    if (PlayerActivity.getVideoId(PlayerActivity.this) != videoId
                            || (-1 != episodeId && PlayerActivity.getEpisodeId(PlayerActivity.this) != episodeId)) {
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
                                                    PlayerActivity.getEpisodeId(PlayerActivity.this) + 1).id,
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
                    PlayStatReporter.reportSiteFailure(PlayerActivity.this, PlayerActivity.getVideoId(PlayerActivity.this),
                            comicInfo.episodeCount - PlayerActivity.getEpisodeId(PlayerActivity.this) - 1, 0);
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
                    ToastUtils.t(data.message);
                }
            }
        }
    };

    /**
     * Returns true only for a result that matches the current video, episode, site index and
     * definition. An episode id of -1 matches any episode. Any other result returns false and
     * changes nothing.
     */
    private PlayRequestListener playerCallback = new PlayRequestListener() {
        @Override
        public boolean onResult(PlayRequest request, Bundle bundle) {
            if (bundle == null) {
                return false;
            }
            int videoId = bundle.getInt("extra_video_id", -1);
            int episodeId = bundle.getInt("extra_episode_id", -1);
            int siteIndex = bundle.getInt("site_index", -1);
            // A result without the flag counts as high definition.
            boolean definition = bundle.getBoolean("definition", true);
            if (PlayerActivity.getVideoId(PlayerActivity.this) == videoId
                    && (episodeId == -1 || PlayerActivity.getEpisodeId(PlayerActivity.this) == episodeId)
                    && siteIndex == PlayerActivity.getSiteIndex(PlayerActivity.this)
                    && definition == PlayerActivity.isHighDefinition(PlayerActivity.this)) {
                // Cleared before either outcome, so both success and failure leave the flag off.
                PlayerActivity.setRequestingUrl(PlayerActivity.this, false);
                if (request != null) {
                    PlayerActivity.setPlayRequest(PlayerActivity.this, request);
                    PlayerActivity.playWithRequest(PlayerActivity.this, PlayerActivity.getSiteIndex(PlayerActivity.this),
                            request);
                    PlayerActivity.recordWatchProgressFor(PlayerActivity.this, "get_url", 1);
                } else {
                    // The failure is reported only when siteIndex falls inside the current source
                    // list. onPlayUrlFailed runs either way.
                    if (PlayerActivity.getSourceList(PlayerActivity.this) != null
                            && PlayerActivity.getSourceList(PlayerActivity.this).sources != null
                            && siteIndex < PlayerActivity.getSourceList(PlayerActivity.this).sources.length) {
                        SourceListResult.SourceInfo source = PlayerActivity.getSourceList(PlayerActivity.this).sources[siteIndex];
                        PlayStatReporter.reportUrlFailure(PlayerActivity.this, PlayerActivity.getVideoId(PlayerActivity.this),
                                comicInfo.episodeCount - PlayerActivity.getEpisodeId(PlayerActivity.this) - 1, 0,
                                source.site, source.url, ScriptManager.getVersion());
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
            PlayerActivity.setPlayedPosition(PlayerActivity.this, PlayerActivity.getPlayOffset(PlayerActivity.this));
            PlayerActivity.setSeekTarget(PlayerActivity.this, PlayerActivity.getPlayOffset(PlayerActivity.this));
        }

        @Override
        public void onBrightnessScroll(MotionEvent firstMove, MotionEvent deta2, float deta, float width) {
            if (PlayerActivity.isTouchLocked(PlayerActivity.this)) {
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
            if (PlayerActivity.isTouchLocked(PlayerActivity.this)) {
                return;
            }
            // Integer division gives pixels per step. A height of 1200 and a count of 15 give 80,
            // so a 160 px upward drag adds 2.
            int rate = PlayerActivity.getGestureLayout(PlayerActivity.this).getHeight()
                    / PlayerActivity.getErrorCount(PlayerActivity.this);

            // h is not clamped here and can fall below zero or past the count.
            int h = (int) (((firstMove.getY() - deta2.getY()) / rate) + PlayerActivity.getRetryCount(PlayerActivity.this));
            PlayerActivity.setSeekFraction(PlayerActivity.this, h);
            // h as a share of the count. With h 6 and a count of 15 this is 40.
            int percent = (int) (h / (float) PlayerActivity.getErrorCount(PlayerActivity.this) * 100);
            PlayerActivity.applyQuality(PlayerActivity.this, percent);
        }

        @Override
        public void onSeekScroll(MotionEvent firstMove, MotionEvent deta2, float deta, float width) {
            if (PlayerActivity.isTouchLocked(PlayerActivity.this)) {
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
                    PlayerActivity.setSeekTarget2(PlayerActivity.this, PlayerActivity.getPlayOffset(PlayerActivity.this));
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
            if (PlayerActivity.isTouchLocked(PlayerActivity.this)) {
                return;
            }
            PlayerActivity.setFlowing(PlayerActivity.this, false);
            PlayerActivity.applySiteIndex(PlayerActivity.this, PlayerActivity.getMaxVolume(PlayerActivity.this));

            // Restarts the hide timer, so controls shown during the gesture go away later.
            PlayerActivity.delayHideControls(PlayerActivity.this);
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
        public void onAdReceived(int i) {

        }

        @Override
        public void onAdShown(int i) {
            ShareTrackerHub.notifyShareOpen(PlayerActivity.this, "banner", AdManager.getVendorKey(i), "show");
        }

        @Override
        public void onAdClosed(int i) {

        }

        @Override
        public void onAdClicked(String s) {
            // The click is reported before the ad opens, with the same spm key for both.
            Bundle bundle = new Bundle();
            bundle.putInt("cartoon_id", cartoonId);
            bundle.putString("url", s);
            SpmReporter.reportEvent("player_videoad_action.0", bundle);
            AdRouter.openAd(getApplicationContext(), s, SpmReporter.buildMainSpm("player_videoad_action.0"));
        }

        @Override
        public void onAdStateChanged(int i, boolean b) {

        }

        @Override
        public void onAdFailed(int i, int i1) {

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
                PlayerActivity.getPreRollAd(PlayerActivity.this).show();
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
                PlayerActivity.getPreRollAd(PlayerActivity.this).hide();
            }
        }
    };
}
