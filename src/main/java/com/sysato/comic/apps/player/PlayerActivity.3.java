package com.sysato.comic.apps.player;

import android.app.KeyguardManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;

import access.AccessChecker;
import app.account2.UserSession;
import ads.api.ApiIpEntranceResult;
import api.RequestCodes;
import app.billing.ReadBaseActivity;
import comic.callbacks.StatusCallback;
import castmode.CastState;
import app.dormenix.ComicCache;
import app.dormenix.EpisodeCache;
import app.dormenix.HistoryDb;
import app.data.model.SourceListResult;
import app.data.model.VideoInfoResult;
import detail.DetailPresenter;
import detail.DetailView;
import episodes.EpisodeListCallback;
import detail.EpisodeListView;
import extras.PageSource;
import history.VideoHistory;
import app.home.model.CommentListResult;
import app.home.model.SimpleResult;
import login.AccountHelper;
import selection.EpisodeSelection;
import app.share.ShareDialogHost;
import app.track2.WatchTrackApi;
import util.CommentListPanel;
import app.comic.util2.GoodCommentUtils;
import app.comic.util2.LoadStateListener;
import app.comic.util2.PageEventListener;
import util.SidePanel;
import app.comic.util2.SpmReporter;
import app.player4.VideoPlayer;
import webapi.AdLinkApi;
import app.api3.VideoApi;

import com.blankj.utilcode.util.ToastUtils;
import com.flyco.tablayout.SlidingTabLayout;
import com.sysato.comic.models.ComicDetailEpisodesResult;
import com.sysato.comic.models.ComicDetailResult;
import com.sysato.comic.video.R;
import com.bravovio.ad.AdPreCinemaView;
import com.bravovio.ad.MiniInterstitialAdView;
import com.bravovio.ad.video.AdCardView;
import com.bravovio.web.RequestResult;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Full-screen player with its detail, episode and comment tabs. The static accessors give code
 * holding an instance access to its private fields and methods.
 */
public class PlayerActivity extends ReadBaseActivity implements VideoPlayer.Listener, EpisodeListCallback,
        DetailView, LoadStateListener, PageEventListener, StatusCallback, PageSource, ShareDialogHost {

    /**
     * Static and shared by every instance; null until setDateFormat is called.
     */
    private static SimpleDateFormat dateFormat;
    private static final int[] MENU_TITLE_IDS = new int[]{
            R.string.player_tab_intro, R.string.player_tab_episodes, R.string.player_tab_comments};

    private VideoInfoResult.VideoInfo currentDetail;
    private int lastSeekTime;
    private long endTime;
    private FrameLayout playerContainer;
    private int comicId;
    private int pageIndex;
    private int accumulatedTime;
    private int chapterIndex;
    private PlayerHandler playerHandler;
    private long endTime2;
    private long lastSeekTime2;
    private SourceListResult detail;
    private TextView titleView;
    private int currentSourceIndex;
    private ImageView coverView;
    private ImageView playPauseButton;
    private EpisodeSelection episodeSelection;
    private KeyguardManager.KeyguardLock keyguardLock;
    private boolean highDefinition;
    private AudioManager audioManager;
    private int playState;
    private ImageView lockButton;
    private ItemList currentSegment;
    private int maxVolume;
    private EventLog currentEventLog;
    private String pendingUrl;
    private EpisodeListView adController;
    private TextView durationView;
    private DetailPresenter commentPanel;
    private SeekBar seekBar;
    private SlidingTabLayout tabLayout;
    private TextView currentTimeView;
    private TextView episodeTitleView;
    private int pendingFlag;
    private CommentListPanel commentListPanel;
    private SidePanel sidePanel;
    private AdPreCinemaView interstitialAd;
    private OrientationListener detailPanel;
    private MiniInterstitialAdView interstitialAd2;
    private AdCardView adView2;
    private boolean isAutoPlay;
    private int lastHeight;
    private boolean screenLocked;
    private boolean isPaused;
    private EditText commentInput;
    private boolean isLoading;
    private boolean adPlaying;
    private boolean adDisabled;
    private View loadingLayout;
    private TextView progressBar;
    private TextView durationView2;
    private Drawable brightnessIconOn;
    private Drawable pauseDrawable;
    private LinearLayout controlBar;
    /**
     * -1 means no value; onSeekFinished and resetSeekProgress restore it.
     */
    private int bufferedProgress = -1;
    private int lastBufferPos = -1;
    private int seekPosition = -1;
    private int clickCount = 0;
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
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };
    private Runnable showErrorTask = new Runnable() {
        @Override
        public void run() {
            getErrorLayout(PlayerActivity.this).setVisibility(View.VISIBLE);
            getLoadingLayout(PlayerActivity.this).setVisibility(View.GONE);
            getErrorTextView(PlayerActivity.this).setText(R.string.player_load_failed);
        }
    };
    // While true, the controls are not hidden automatically.
    private boolean autoHideCancelled = false;
    /**
     * The UI is refreshed before entering the playing state.
     */
    private Runnable advanceRunnable = new Runnable() {
        @Override
        public void run() {
            refreshPlayerUi(PlayerActivity.this);
            enterPlayingState(PlayerActivity.this);
        }
    };
    private Runnable hideControlsTask2 = new Runnable() {
        @Override
        public void run() {
            hideControls(PlayerActivity.this);
        }
    };
    /**
     * Re-applies the saved source index as the definition.
     */
    private Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            PlayerActivity activity = PlayerActivity.this;
            applyDefinition(activity, getSavedSourceIndex(activity));
        }
    };
    private boolean isRecorded = false;
    private Runnable adDismissTask = new Runnable() {
        @Override
        public void run() {
            if (getPlayerControl(PlayerActivity.this) != null) {
                getPlayerControl(PlayerActivity.this).refresh();
            }
        }
    };
    private int currentTabIndex = 0;
    public boolean autoPlay = true;
    public boolean autoNext = true;

    /**
     * Groups EventLog entries for a start..end range. The list is created lazily in
     * finishEventLog, so null and empty both count as empty.
     */
    public static class ItemList {

        public int end;

        public int start;

        public ArrayList mterList;

        /**
         * Handles a null list field but not a null ItemList.
         */
        static boolean isEmpty(ItemList list) {
            return list.checkEmpty();
        }

        private boolean checkEmpty() {
            ArrayList list = mterList;
            return list == null || list.isEmpty();
        }

        private ItemList(int startIndex, int endIdx) {
            start = startIndex;
            end = endIdx;
        }
    }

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
                        PlayerActivity.this.comicInfo.id, result.data.link, 5, null);
                SpmReporter.reportClick("player_video.ip.item", null);
                AdLinkApi.openAdLink(PlayerActivity.this.getApplicationContext(), result.data.link,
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
                    ToastUtils.t(getString(com.bravovio.comic.base.res.R.string.operation_success));
                } else {
                    ToastUtils.t(getString(com.bravovio.comic.base.res.R.string.operation_failed));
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
                if (!TextUtils.isEmpty(AccountHelper.getToken(PlayerActivity.this.getApplicationContext()))) {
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

    static void setCommentListPanel(PlayerActivity activity, CommentListPanel panel) {
        activity.commentListPanel = panel;
    }

    static void accessVideoPrepared(PlayerActivity activity) {
        activity.onVideoPrepared();
    }

    static void accessUpdatePlayIcon(PlayerActivity activity) {
        activity.updatePlayIcon();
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
        SourceListResult sources = VideoApi.getCachedSources(comicId, chapterIndex, false);
        detail = sources;
        if (sources == null) {
            VideoApi.requestSources(comicId, chapterIndex, false, sourceCallback);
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
            view.stop();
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
        uiHandler.post(progressUpdateTask);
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

    static void accessResetSeekProgress(PlayerActivity activity) {
        activity.resetSeekProgress();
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
                if (segment.mterList == null) {
                    segment.mterList = new ArrayList<>();
                }
                currentSegment.mterList.add(currentEventLog);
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

    static void setEpisodeSelection(PlayerActivity activity, EpisodeSelection selection) {
        activity.episodeSelection = selection;
    }

    static void accessBufferingUpdate(PlayerActivity activity, int percent) {
        activity.onBufferingUpdate(percent);
    }

    static void accessScheduleAutoHide(PlayerActivity activity) {
        activity.scheduleAutoHide();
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
            ClipboardManager cmb = (ClipboardManager) getSystemService("clipboard");
            if (cmb != null) {
                cmb.setPrimaryClip(ClipData.newPlainText("url", comicInfo.shareUrl));
                ToastUtils.t(getString(com.bravovio.comic.base.res.R.string.link_copied));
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
        if (AccessChecker.isVideo(comicInfo)) {
            autoPlay = VideoHistory.find(comicInfo.id, -1) != null;
        } else if (AccessChecker.isComic(comicInfo)) {
            autoPlay = HistoryDb.getComicHistory(getApplicationContext(), comicInfo.id) != null;
        } else if (AccessChecker.isCartoon(comicInfo)) {
            autoPlay = HistoryDb.getCartoonHistory(comicInfo.id) != null;
        } else if (AccessChecker.isNovel(comicInfo)) {
            autoPlay = HistoryDb.getNovelHistory(getApplicationContext(), comicInfo.id, -1) != null;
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

    static void accessRefreshDetailViews(PlayerActivity activity) {
        activity.refreshDetailViews();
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
                            if (AccessChecker.isVideo(PlayerActivity.this.comicInfo)) {
                                // Video playback takes a zero-based position, so episode 1 becomes
                                // 0. The other openers receive the index unchanged.
                                PlayerActivity.this.playVideo(PlayerActivity.this.bookId, ep.index - 1,
                                        PlayerActivity.this.comicInfo.videoId, ep.index - 1);
                            } else if (AccessChecker.isComic(PlayerActivity.this.comicInfo)) {
                                PlayerActivity.this.openBookPage(PlayerActivity.this.comicInfo.id, ep.index, spm);
                            } else if (AccessChecker.isCartoon(PlayerActivity.this.comicInfo)) {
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
                ToastUtils.t(PlayerActivity.this.getString(com.bravovio.comic.base.res.R.string.load_failed));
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
                ToastUtils.t(getString(com.bravovio.comic.base.res.R.string.comment_send_success));
                commentListPanel.onToggle(true);
            } else if (!TextUtils.isEmpty(result.message)) {
                ToastUtils.t(result.message);
            } else {
                ToastUtils.t(getString(com.bravovio.comic.base.res.R.string.comment_send_failed));
            }
        } else {
            ToastUtils.t(getString(media.ake.base.player.R.string.network_error));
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

    static void setSidePanel(PlayerActivity activity, SidePanel panel) {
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
            adController.reset();
        }
        if (commentPanel != null) {
            commentPanel.refresh();
        }
    }

    /**
     * comicInfo is replaced before the controllers are reset and refreshed, so they see the new
     * data.
     */
    private void applyDetailData(ComicDetailResult result) {
        comicInfo = result.data;
        if (adController != null) {
            adController.reset();
        }
        if (commentPanel != null) {
            commentPanel.refresh();
        }
    }

    static View getLoadingLayout(PlayerActivity activity) {
        return activity.loadingLayout;
    }

    static void setCommentPanel(PlayerActivity activity, DetailPresenter presenter) {
        activity.commentPanel = presenter;
    }

    static void accessLoadVideoSources(PlayerActivity activity) {
        activity.loadVideoSources();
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
        VideoApi.requestDetail(detailId, true, RequestCodes.REQUEST_DETAIL, new ResponseCallback() {
            @Override
            public void onResponse(WebResponse resp) {
                getEmptyLayout(PlayerActivity.this).setEmptyType(4);
                if (resp.data == null) {
                    getEmptyLayout(PlayerActivity.this).setEmptyType(1);
                    return;
                }
                // A response whose detail_id differs from the current bookId is dropped, so a late
                // reply to an earlier request cannot overwrite the shown detail. The empty type
                // has already been set to 4 by then.
                if (resp.bundle.getInt("detail_id", -1) != PlayerActivity.this.bookId) {
                    return;
                }
                ComicDetailResult result = (ComicDetailResult) resp.data;
                if (result.isValid()) {
                    // comicId, the cache and comicInfo are all updated before the episode and view
                    // refreshes that follow.
                    setComicId(PlayerActivity.this, result.data.videoId);
                    ComicCache.put(result);
                    PlayerActivity.this.comicInfo = result.data;
                    setLastSeekTime(PlayerActivity.this, result.lastSeekTime);
                    triggerSecondaryRefresh(PlayerActivity.this);
                    reloadEpisodes(PlayerActivity.this);
                    accessRefreshDetailViews(PlayerActivity.this);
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
        return ComicCache.getCached(bookId);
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
            view.stop();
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
                keyguardLock = ((KeyguardManager) getSystemService("keyguard")).newKeyguardLock("SCService");
            } catch (Exception e) {
                keyguardLock = null;
            }
        }
        return keyguardLock;
    }
}
