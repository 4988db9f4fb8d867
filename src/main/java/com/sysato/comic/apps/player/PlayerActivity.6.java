package com.sysato.comic.apps.player;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;
import com.flyco.tablayout.SlidingTabLayout;
import com.sysato.comic.layouts.CommentEditView;
import com.sysato.comic.models.ComicDetailEpisodesResult;
import com.sysato.comic.models.ComicDetailResult;
import com.sysato.comic.video.R;
import com.bravovio.ad.AdConfig;
import com.bravovio.ad.BannerAdView;
import com.bravovio.ad.VideoAdListener;
import com.bravovio.ad.VideoAdView;
import com.bravovio.script.ScriptManager;
import access.AccessChecker;
import app.account2.UserSession;
import ads.AdKeys;
import api.LinkRouter;
import app.api3.VideoApi;
import app.billing.ReadBaseActivity;
import comic.callbacks.StatusCallback;
import app.dormenix.EpisodeCache;
import comicdetail.DetailView;
import episodes.EpisodeListCallback;
import app.auth.AppConfig;
import danmaku.DanmakuController;
import danmaku.DanmakuSettings;
import danmakuview.DanmakuView;
import app.data.model.PlayRecord;
import app.data.model.SourceListResult;
import extras.PageSource;
import app.episode.pay.PayButtonsHolder;
import play.PlayInfo;
import app.player2.BatteryMonitor;
import app.player2.NetAnalysis;
import app.player2.PlaybackSettings;
import app.data.playrecord.PlayRecordRepository;
import app.settings.UserSettings;
import app.share.ShareDialogHost;
import stats.PageStatObserver;
import app.comic.util2.AnalyticsEvents;
import app.comic.util2.LoadStateListener;
import app.comic.util2.PageEventListener;
import app.comic.util2.SpmReporter;
import app.comic.util2.TimeFormatUtils;
import app.comic.util2.UserStateUtils;
import app.videohistory.HistoryRepository;

public class PlayerActivity extends ReadBaseActivity
        implements DanmakuController.Listener, DetailView, EpisodeListCallback, LoadStateListener,
        PageEventListener, StatusCallback, ShareDialogHost, PageSource {
    private PlayerGestureFrameLayout gestureLayout;
    private FrameLayout playerContainer;
    private ConstraintLayout rootLayout;
    private FrameLayout danmakuContainer;
    private int comicId;
    private FrameLayout surfaceContainer;
    private int chapterIndex;
    private int episodeNumber;
    private ShowChangeLayout changeLayout;
    private PlayerHandler playerHandler;
    private View guideView;
    private View controlPanel;
    private int historyId;
    private View bottomPanel;
    private SourceListResult detail;
    private TextView titleView;
    private int episodeIndex;
    private ImageView feedbackButton;
    private ImageView menuMoreButton;
    private boolean playInfoLoaded;
    private ImageView rewardButton;
    private PlayInfo currentRequest;
    private ImageView menuOptionButton;
    private boolean danmakuEnabled;
    private ImageView menuToolButton;
    private int seekTarget;
    private ImageView playButton;
    private ImageView lockButton;
    private String[] urls;
    private int playState;
    private ImageView nextEpisodeButton;
    private int[] extraOffsets;
    private TextView currentTimeView;
    private SeekBar progressBar;
    private int[] segmentDurations;
    private SlidingTabLayout tabLayout;
    private TextView durationView;
    private int currentIndex;
    private ViewPager episodePager;
    private TextView statusText;
    private int openCount;
    private TextView danmakuToggle;
    private int backupIndex;
    private TabPagerAdapter episodeAdapter;
    private ImageView fullscreenButton;
    private FrameLayout adContainer;
    private int seekPosition;
    private BannerAdView bannerAd;
    private VideoAdView videoAd;
    private BatteryMonitor batteryMonitor;
    private int segmentOffset;
    private LatestComment latestComment;
    private boolean adsBlocked;
    private RelativeLayout adContainer2;
    private boolean videoAdBlocked;
    private int gestureMode;
    private CommentEditView commentEditView;
    private boolean adsReady;
    private boolean playerThreadRunning;
    private EditText commentInput;
    private boolean adDisabled;
    private boolean isCompleted;
    private LinearLayout commentBar;
    public boolean useOwnAds;
    private DanmakuController danmakuController;
    private int hintTopMargin;
    public boolean useCustomVideoAd;
    private DanmakuView danmakuView;
    private int hintHeight;
    private View loadingLayout;
    private boolean hasStarted;
    public int screenWidth;
    private View loadingProgress;
    private int controlBarMarginPx;
    private TextView loadingText;
    private int controlBarHeightPx;
    private TextView bufferText;
    private View gesturePanel;
    private TextView bufferView;
    private TextView gestureTitle;
    private int hintLeftMargin;
    private TextView gestureValue;
    private Animation fadeInAnim;
    private Animation fadeOutAnim;
    private PayButtonsHolder payButtonsHolder;
    private Animation slideInAnim;
    private AudioManager audioManager;
    private Animation slideOutAnim;
    private int maxVolume;
    private float currentVolume;
    private float initialVolume;
    private int screenMode = -1;
    private boolean payPanelShowing = false;
    protected int lastEpisodeIndex = -1;
    private int startEpisodeIndex = -1;
    private int currentEpisodeIndex = -1;
    private int selectedQuality = -1;
    private int retryCount = 0;
    private boolean initialized = false;
    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            // Passing true asks runToggleControls to hide the controls.
            PlayerActivity.runToggleControls(PlayerActivity.this, true);
        }
    };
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
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PlayerActivity.runHandleBack(PlayerActivity.this);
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
    private View.OnClickListener rewardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AnalyticsEvents.logClick("player_video.menu_reward.0", PlayerActivity.statBundleOf(PlayerActivity.this));
            PlayerActivity.this.openRewardDialog();
        }
    };
    private Runnable showErrorDialogTask = new Runnable() {
        @Override
        public void run() {
            PlayerActivity.this.showDialogByTag("video_url_error_dialog_tag");
        }
    };
    private Runnable dismissBannerRunnable = new Runnable() {
        @Override
        public void run() {
            // The banner exists only if setupAds created it, hence the null check.
            if (PlayerActivity.bannerAdOf(PlayerActivity.this) != null) {
                PlayerActivity.bannerAdOf(PlayerActivity.this).destroy();
            }
        }
    };
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Playback is stopped before progress is saved, so the saved position is the final
            // one, and both happen before the page closes.
            PlayerActivity.runStopPlayback(PlayerActivity.this);
            PlayerActivity.runSaveProgress(PlayerActivity.this);
            PlayerActivity.this.closePage();
        }
    };
    private int currentTabIndex = 0;
    public boolean latestCommentEnabled = true;

    // Runs the player handler on a looper of its own.
    private class PlayerThread extends Thread {
        @Override
        public void run() {
            // prepare() gives this thread a looper, and loop() below blocks until that looper is
            // quit in quitPlayerThread.
            Looper.prepare();
            PlayerActivity.setPlayerHandler(PlayerActivity.this, new PlayerHandler());
            // A play-info load asked for before playerHandler existed is only flagged as pending.
            // It runs here once, right after the handler is set, and the flag is cleared first so
            // it cannot run twice.
            if (PlayerActivity.isLoadPending(PlayerActivity.this)) {
                PlayerActivity.setLoadPending(PlayerActivity.this, false);
                PlayerActivity.runLoadPlayInfo(PlayerActivity.this);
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

    static void runHideControls(PlayerActivity activity) {
        activity.hideControls();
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

    static CommentEditView commentEditViewOf(PlayerActivity activity) {
        return activity.commentEditView;
    }

    static DanmakuView danmakuViewOf(PlayerActivity activity) {
        return activity.danmakuView;
    }

    static void runHandleBack(PlayerActivity activity) {
        activity.handleBack();
    }

    static void runOnPlayInfoLoaded(PlayerActivity activity, int requestId, PlayInfo info) {
        activity.onPlayInfoLoaded(requestId, info);
    }

    private void onReleaseRequested() {
        releasePlayer();
    }

    private void setupAds() {
        // Ad-free users never get a banner or a video ad. Otherwise the user setting, the app
        // config, adsBlocked and adsReady must all allow ads.
        if (UserStateUtils.isAdFree()) {
            return;
        }
        if (UserSettings.isAdEnabled(getApplicationContext()) && AppConfig.adsEnabled && !adsBlocked && adsReady) {
            bannerAd = new BannerAdView(this).withComicId(comicId);
            bannerAd.setAdKey(AdKeys.getBannerKey());
            if (useOwnAds) {
                bannerAd.setAdSource("1kxun");
            }
            bannerAd.setListener(bannerListener);
            bannerAd.setPosition("player");
            bannerAd.setDisabled(adDisabled);
            adContainer.addView(bannerAd);
            // At most one video ad per activity: it is created only while videoAd is still null.
            if (!videoAdBlocked && videoAd == null) {
                videoAd = new VideoAdView(this).withComicId(comicId);
                videoAd.setPosition("player");
                if (useCustomVideoAd) {
                    videoAd.setConfig(AdConfig.get(0));
                }
                rootLayout.addView(videoAd);
                videoAd.setListener(new VideoAdListener() {
                    @Override
                    public void onAdClick(String url) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("cartoon_id", PlayerActivity.this.cartoonId);
                        bundle.putString("url", url);
                        AnalyticsEvents.logEvent("player_videoad_action.0", bundle);
                        LinkRouter.open(PlayerActivity.this.getApplicationContext(), url, AnalyticsEvents.source("player_videoad_action.0"));
                    }

                    @Override
                    public void onAdShow(int adType) {}

                    @Override
                    public void onAdProgress(int position, int duration) {}

                    @Override
                    public void onAdComplete(int adType, boolean skipped) {
                        PlayerActivity.runSaveProgress(PlayerActivity.this);
                        PlayerActivity.this.finish();
                    }

                    @Override
                    public void onAdError(int adType) {}

                    @Override
                    public void onAdSkip(int adType) {}
                });
                videoAd.load();
            }
        }
    }

    private void requestProgressUpdate() {
        // Read once into a local so the null check and the first send use the same handler even if
        // quitPlayerThread clears the field meanwhile.
        Handler threadHandler = playerHandler;
        if (threadHandler == null) {
            return;
        }
        // Dropping queued messages of type 25 before sending keeps at most one progress update
        // pending, however often this is called.
        threadHandler.removeMessages(25);
        playerHandler.sendEmptyMessage(25);
    }

    static SlidingTabLayout tabLayoutOf(PlayerActivity activity) {
        return activity.tabLayout;
    }

    static int episodeNumberOf(PlayerActivity activity) {
        return activity.episodeNumber;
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
        if (!AccessChecker.isAccessible(comicInfo)) {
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
        bufferText.setTextSize(0, getResources().getDimension(com.sysato.comic.base.ui.R.dimen.hint_text_size));
        bufferText.setText(getResources().getString(com.bravovio.comic.base.res.R.string.episode_count_hint, comicInfo.episodesCount));
        bufferText.setTextColor(getResources().getColor(com.bravovio.comic.base.res.R.color.hint_text));
        bufferText.setBackgroundResource(com.bravovio.comic.base.res.R.drawable.hint_bubble_top);
        bufferText.setGravity(Gravity.CENTER);
        commentBar.addView(bufferText, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bufferView = new TextView(this);
        bufferView.setTextColor(-1);
        bufferView.setTextSize(0, getResources().getDimension(com.sysato.comic.base.ui.R.dimen.hint_text_size));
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
        activity.startPlayback(first, second, flag1, flag2, flag3);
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
        ScriptManager.release(currentRequest);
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
            if (index >= 0 && index <= comic.latestEpisodeIndex) {
                episodeNumber = index + 1;
                startEpisodeIndex = index;
                lastEpisodeIndex = index;
            } else {
                PlayRecord record = PlayRecordRepository.get(historyId, -1);
                if (record != null) {
                    int recordIndex = record.episodeIndex;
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
        EpisodeCache.prepare(comicId);
        // The thread starts before the views below exist. Any load it runs first must not touch
        // them until loadDetailTask, posted later, has run.
        new PlayerThread().start();
        danmakuView = new DanmakuView(this);
        danmakuController = new DanmakuController(this, danmakuView);
        danmakuController.setListener(this);
        batteryMonitor = new BatteryMonitor(this);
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
        currentTimeView.setText(TimeFormatUtils.format(0L));
        durationView = (TextView) findViewById(R.id.duration);
        durationView.setText(TimeFormatUtils.format(0L));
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
                AnalyticsEvents.logClick("player_video.menu_feedback.0", PlayerActivity.statBundleOf(PlayerActivity.this));
                // The episode cache is looked up by chapterIndex + 1, the 1-based episode number.
                // When it is not cached, feedback is sent with episode id -1.
                ComicDetailEpisodesResult.Episode episode = EpisodeCache.getEpisode(PlayerActivity.comicIdOf(PlayerActivity.this),
                        PlayerActivity.chapterIndexOf(PlayerActivity.this) + 1);
                if (episode != null) {
                    PlayerActivity activity = PlayerActivity.this;
                    activity.showFeedback(PlayerActivity.comicIdOf(activity), episode.id);
                } else {
                    PlayerActivity activity = PlayerActivity.this;
                    activity.showFeedback(PlayerActivity.comicIdOf(activity), -1);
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
                DanmakuSettings.setMode(UserSession.isLoggedIn() && UserSession.hasDanmakuPermission() ? 1 : 0);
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
        if (PlaybackSettings.showGuide) {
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
        PageStatObserver observer = new PageStatObserver(this, "8");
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
            PlaybackSettings.saveVolume(this, currentVolume);
        }
    }

    static Runnable hideControlsTaskOf(PlayerActivity activity) {
        return activity.hideControlsTask;
    }

    static int getControlYOffset(PlayerActivity activity) {
        return activity.controlBarHeightPx;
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
        HistoryRepository.markWatched(comicId, startEpisodeIndex);
        PlayRecord record = PlayRecordRepository.get(historyId, chapterIndex);
        if (record != null) {
            // A negative saved position restarts the episode from the first segment.
            if (record.position < 0) {
                record.position = 0;
                record.segmentOffset = 0;
                record.segmentIndex = 0;
            }
            int position = record.position;
            int offset = record.segmentOffset;
            // Seek position is relative to the start of the saved segment: a record with position
            // 95000 and segmentOffset 60000 gives a seek of 35000 within segment
            // record.segmentIndex.
            seekPosition = position - offset;
            segmentOffset = offset;
            currentIndex = record.segmentIndex;
        } else {
            segmentOffset = 0;
            seekPosition = 0;
            currentIndex = 0;
        }
        setLoadingText(R.string.loading_video);
        VideoApi.requestDetail(comicId, detailCallback);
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
        AnalyticsEvents.logClick("player_video.dialog_more_share.0", bundle);
        ComicDetailResult.ComicDetail comic = comicInfo;
        // comicInfo must already be loaded; this reads its title and share URL without a null
        // check.
        shareComic(comic.title, comic.shareUrl);
        reportShareSource("more");
        SpmReporter.report("System", "main.player_video.dialog_more_share.0");
    }

    static int selectedQualityOf(PlayerActivity activity) {
        return activity.selectedQuality;
    }

    static Runnable progressUpdaterOf(PlayerActivity activity) {
        return activity.progressUpdater;
    }
}
