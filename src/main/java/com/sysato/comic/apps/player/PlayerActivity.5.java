package com.sysato.comic.apps.player;

import app.account2.UserSession;

import android.app.KeyguardManager;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import app.context.AppContext;

import app.billing.ReadBaseActivity;

import app.dormenix.DormeNixSync;
import app.dormenix.EpisodeCache;

import comic.callbacks.StatusCallback;

import com.blankj.utilcode.util.ToastUtils;
import com.flyco.tablayout.SlidingTabLayout;
import com.sysato.comic.layouts.CommentEditView;
import com.sysato.comic.menu.Menu2;
import com.sysato.comic.models.ComicDetailEpisodesResult;
import com.sysato.comic.models.ComicDetailResult;
import com.sysato.comic.video.R;

import comment.CommentRequests;

import common.DetailLoader;
import common.DetailPanel;
import common.KeyboardUtils;
import app.comic.util2.LoadStateListener;
import app.comic.util2.PageEventListener;

import app.auth.AppConfig;
import configstore.ConfigStore;

import controller.PlayerController;

import dialogs.PlayerDialog;

import episode.DetailPresenter;
import episode.DetailView;
import episodes.EpisodeListCallback;
import episode.EpisodeListView;

import history.PlayHistory;

import java.util.ArrayList;
import java.util.HashMap;

import app.player4.VideoPlayer;

import extras.PageSource;

import playback.PlayRequest;

import prefs.PlayerPreferences;

import progress.EpisodeProgress;

import app.share.ShareDialogHost;

import status.UserStatusRequests;

import app.data.model.SourceListResult;
import app.data.model.VideoInfoResult;

public class PlayerActivity extends ReadBaseActivity implements VideoPlayer.Listener, EpisodeListCallback, DetailView, LoadStateListener, PageEventListener, StatusCallback, PageSource, ShareDialogHost {
    private static AppConfig appConfig;
    private static String[] adSites;
    private float brightness;
    private float systemBrightness;
    private ConstraintLayout rootLayout;
    private VideoInfoResult.VideoInfo currentVideo;
    private int videoWidth;
    private FrameLayout playerContainer;
    private int videoId;
    private int seekStartPosition;
    private int videoHeight;
    private FrameLayout surfaceContainer;
    private int episodeIndex;
    private int currentVolume;
    private int playMode;
    private ShowChangeLayout changeLayout;
    private PlayerHandler playerHandler;
    private View guideView;
    private View topControls;
    private int cartoonId;
    private View bottomControls;
    private SourceListResult sourceList;
    private TextView titleText;
    private boolean isPrepared;
    private ImageView coverImage;
    private PlayRequest currentRequest;
    private ImageView actionIcon;
    private boolean gestureActive;
    private AudioManager audioManager;
    private int maxVolume;
    private ImageView lockButton;
    private ItemList currentSegment;
    private String[] urls;
    private int pendingSourceIndex;
    private int[] segmentDurations;
    private String pendingUrl;
    private EpisodeListView episodeListView;
    private TextView speedText;
    private HashMap extras;
    private DetailPresenter detailPresenter;
    private SeekBar progressBar;
    private int[] segmentOffsets;
    private SlidingTabLayout tabLayout;
    private TextView currentTimeText;
    private int currentSegmentIndex;
    private ViewPager viewPager;
    private TextView durationText;
    private TextView noticeText;
    private TextView seekText;
    private EpisodePagerAdapter pagerAdapter;
    private int uiFlags;
    private DetailPanel detailPanel;
    private int segmentStartTime;
    private DetailLoader detailLoader;
    private com.bravovio.ad.AdView adView;
    private com.bravovio.ad.AdPreCinemaView preCinemaAd;
    private OrientationListener orientationListener;
    private int seekTargetPosition;
    private com.bravovio.ad.BannerAdView bannerAd;
    private com.bravovio.ad.video.AdCardView adCard;
    private boolean adShown;
    private int accumulatedTime;
    private ControlBarView controlBar;
    private boolean adLoading;
    private int bufferedPosition;
    private RelativeLayout adContainer;
    private boolean resumePending;
    private int bufferPercent;
    private CommentEditView commentEditView;
    private EditText commentInput;
    private boolean adDisabled;
    private VideoPlayer videoPlayer;
    private PlayerController playerController;
    private boolean screenLocked;
    private TextView tipText;
    private View loadingView;
    private TextView loadingText;
    private boolean hasPrevious;
    private TextView loadingSpeedText;
    private Animation showTopAnim;
    private boolean hasNext;
    private Animation commentOutAnim;
    private Animation hideTopAnim;
    private Animation commentInAnim;
    private PlayerDialog playerDialog;
    private Drawable checkedDrawable;
    private Animation hideBottomAnim;
    protected boolean canResume;
    private Drawable uncheckedDrawable;
    protected boolean canPause;
    private float touchStartX;
    protected boolean allowRotation;
    private WindowManager.LayoutParams windowParams;
    /**
     * -1 in these three fields means nothing has been chosen yet.
     */
    private int episodePosition = -1;
    private int sourceIndex = -1;
    private int selectedIndex = -1;
    private int orientationMode = 0;
    private int errorCount = 0;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {}
    };
    private int retryCount = 0;
    private boolean controlsHidden = false;
    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            // Runs the hide preparation first, then refreshes the controls with the new state.
            PlayerActivity.prepareHideControls(PlayerActivity.this);
            PlayerActivity.runRefreshControls(PlayerActivity.this);
        }
    };
    private Runnable autoHideTask = new Runnable() {
        @Override
        public void run() {
            PlayerActivity.runAutoHide(PlayerActivity.this);
        }
    };
    private Runnable resetPlayIconTask = new Runnable() {
        @Override
        public void run() {
            PlayerActivity.getPlayIcon(PlayerActivity.this).setImageResource(R.drawable.f);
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

    public static class ItemList {
        public ArrayList items;
        public int start;
        public int end;

        static boolean checkEmpty(ItemList itemList) {
            return itemList.isEmpty();
        }

        /**
         * A null list counts as empty, the same as a list with no items.
         */
        private boolean isEmpty() {
            ArrayList items = this.items;
            return items == null || items.isEmpty();
        }

        private ItemList(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }

    static void setVideoPlayer(PlayerActivity activity, VideoPlayer videoPlayer) {
        activity.videoPlayer = videoPlayer;
    }

    static void runCloseGuide(PlayerActivity activity) {
        activity.closeGuide();
    }

    private void loadPreCinemaAd() {
        // adLoading stays true until onPreCinemaAdFinished. Both listener outcomes go through
        // runPreCinemaAdResult, with null standing for no ad.
        adLoading = true;
        com.bravovio.ad.AdManager.loadPreCinemaAd(this, videoId, new com.bravovio.ad.AdLoadListener() {
            @Override
            public void onNoAd() {
                PlayerActivity.runPreCinemaAdResult(PlayerActivity.this, null);
            }

            @Override
            public void onAdLoaded(String result) {
                PlayerActivity.runPreCinemaAdResult(PlayerActivity.this, result);
            }
        });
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

    static TextView getDurationText(PlayerActivity activity) {
        return activity.durationText;
    }

    static void setPlayerHandler(PlayerActivity activity, PlayerHandler playerHandler) {
        activity.playerHandler = playerHandler;
    }

    static void runResetPlayback(PlayerActivity activity) {
        activity.resetPlayback();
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
            FragmentTransaction transaction = getSupportFragmentManager().p();
            int anim = com.bravovio.comic.base.res.R.anim.i;
            transaction.setCustomAnimations(anim, anim).r(fragment).i();
        }
    }

    static DetailPanel getDetailPanel(PlayerActivity activity) {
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
            audioManager = (AudioManager) getSystemService("audio");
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

    static void runShowLoading(PlayerActivity activity) {
        activity.showLoading();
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
        if (appConfig == null) {
            AppConfig config = ConfigStore.getConfig();
            appConfig = config;
            if (config != null) {
                AppConfig.Section section = config.section;
                if (section != null) {
                    String sites = section.adSites;
                    if (sites != null) {
                        adSites = sites.split(",");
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
        list.add(new Menu2.ActionItem(AppContext.getContext().getString(com.sysato.comic.base.ui.R.string.v),
                com.sysato.comic.base.ui.R.drawable.D, () -> activity.onShareDialogConfirm(bundle)));
        list.add(new Menu2.ActionItem(getString(com.sysato.comic.base.ui.R.string.x),
                com.sysato.comic.base.ui.R.drawable.F, () -> activity.onResumeEpisode()));
        return list;
    }

    private void onPreCinemaAdFinished() {
        adLoading = false;
        // The pre-cinema view is removed only once: the field is cleared before the view is taken
        // out of the layout, so a second call skips this block.
        if (this.preCinemaAd != null) {
            com.bravovio.ad.AdView adView = this.adView;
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
        PlayRequest request = currentRequest;
        if (request != null) {
            playSource(sourceIndex, request);
        } else {
            uiHandler.post(reloadTask);
        }
    }

    private void savePlayHistory() {
        SourceListResult sourceList = this.sourceList;
        int index = sourceIndex;
        // History is written only when a video is loaded and sourceIndex points inside the source
        // list. The lines below also read comicDetail without a check, so it must be set by then.
        if (currentVideo != null && sourceList != null && index >= 0) {
            SourceListResult.Source[] sources = sourceList.sources;
            if (sources != null && index < sources.length) {
                // Progress is stored counted from the end of the list. With 10 episodes and
                // episodeIndex 2, the saved index is 10 - 2 - 1 = 7.
                EpisodeProgress.save(videoId, comicDetail.episodeCount - episodeIndex - 1);
                // episodePosition starts at -1, so this looks up position 0 until an episode is
                // chosen. If the episode is not cached, the history records id 0.
                ComicDetailEpisodesResult.Episode episode = EpisodeCache.getEpisode(cartoonId, episodePosition + 1);
                int episodeId = episode == null ? 0 : episode.id;
                ComicDetailResult.ComicDetail detail = comicDetail;
                int type = detail.type;
                String title = detail.title;
                int episodeIndex = this.episodeIndex;
                String coverUrl = detail.coverUrl;
                String author = detail.author;
                String sourceName = PlayerPreferences.getSourceName(this, currentVideo, episodeIndex);
                int segmentStartTime = this.segmentStartTime;
                int accumulatedTime = this.accumulatedTime;
                int segmentIndex = currentSegmentIndex;
                ComicDetailResult.ComicDetail detail2 = comicDetail;
                // The saved position is the start of the current segment plus the time played
                // within it.
                PlayHistory.save(type, title, episodeIndex, coverUrl, author, sourceName, segmentStartTime + accumulatedTime, segmentIndex, accumulatedTime, detail2.id, episodePosition, detail2.status, episodeId);
                // The local history is always saved. Cloud sync runs only for a signed-in user.
                if (UserSession.hasAccessToken()) {
                    DormeNixSync.sync();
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

    static void setPlayerController(PlayerActivity activity, PlayerController playerController) {
        activity.playerController = playerController;
    }

    static void runStartLoading(PlayerActivity activity) {
        activity.startLoading();
    }

    private void initViews() {
        // Base views and data are set up first; the later steps use the views and comic detail
        // they prepare.
        initBaseViews();
        initBaseData();
        initRootViews();
        initPlayerViews();
        initCommentAnimations();
        initDrawables();
        initControlViews();
        initNoticeView();
        initCommentInput();
        initTabs();
        initGestures();
        initAdCard();
        initEpisodeList();
        initSettings();
        loadUserStatus();
        initListeners();
    }

    private void closeGuide() {
        View view = guideView;
        // Runs only while the guide view exists. Closing it turns the guide off in preferences, so
        // it is not shown again.
        if (view != null) {
            view.setVisibility(View.GONE);
            rootLayout.removeView(guideView);
            PlayerPreferences.setGuideEnabled(this, false);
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

    static void runRefreshControls(PlayerActivity activity) {
        activity.refreshControls();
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
        ComicDetailResult.ComicDetail detail = comicDetail;
        if (detail != null) {
            com.bravovio.ad.AdManager.loadCardAd(this, "cartoon_id", detail.id, requestTag);
        }
    }

    private void sendComment(String text) {
        // The keyboard is hidden before validation, so it closes even when the comment is
        // rejected.
        KeyboardUtils.hide(getApplicationContext(), commentEditView);
        // Empty text or a missing comic detail gives the same toast. A text with sensitive words
        // gets its own toast and stays in the input. The input is cleared only after the post is
        // sent.
        if (!TextUtils.isEmpty(text) && comicDetail != null) {
            if (!containsSensitiveWords(text)) {
                CommentRequests.post(comicDetail.id, text, commentPostCallback);
                commentInput.setText("");
            } else {
                ToastUtils.t(getString(com.bravovio.comic.base.res.R.string.x));
            }
        } else {
            ToastUtils.t(getString(com.bravovio.comic.base.res.R.string.y));
        }
    }

    static int getSeekStartPosition(PlayerActivity activity) {
        return activity.seekStartPosition;
    }

    static ImageView getActionIcon(PlayerActivity activity) {
        return activity.actionIcon;
    }

    static void setVideoId(PlayerActivity activity, int videoId) {
        activity.videoId = videoId;
    }

    static void runHandleCompletion(PlayerActivity activity) {
        activity.handleCompletion();
    }

    private void reloadDetail() {
        // Without comic detail there is nothing to reload, so the views are left untouched.
        if (comicDetail == null) {
            return;
        }
        reload();
        resetPlayerViews();
        loadDetail();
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
            ComicDetailResult.ComicDetail detail = comicDetail;
            if (detail != null) {
                UserStatusRequests.load(detail.id, requestTag);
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
            PlayerPreferences.saveBrightness(this, brightness);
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
                .measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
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
        return activity.currentVolume;
    }

    static void setOrientationMode(PlayerActivity activity, int orientationMode) {
        activity.orientationMode = orientationMode;
    }

    static void runBufferingStart(PlayerActivity activity) {
        activity.onBufferingStart();
    }

    private void hideCommentInput() {
        commentInput.clearFocus();
        KeyboardUtils.hide(getApplicationContext(), commentEditView);
        commentOutAnim.setAnimationListener(commentHideAnimListener);
        commentEditView.startAnimation(commentOutAnim);
    }

    private void initNoticeView() {
        ComicDetailResult.ComicDetail detail = comicDetail;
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

    static int getMaxVolume(PlayerActivity activity) {
        return activity.maxVolume;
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
                bannerAd.destroyAd();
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
}
