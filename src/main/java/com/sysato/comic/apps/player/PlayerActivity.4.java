package com.sysato.comic.apps.player;

import ads.api.BrandAdConfig;

import android.app.KeyguardManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.billing.ReadBaseActivity;
import comic.callbacks.StatusCallback;
import api.RequestCodes;
import com.sysato.comic.layouts.CommentEditView;
import com.sysato.comic.models.ComicDetailEpisodesResult;
import com.sysato.comic.models.ComicDetailResult;
import com.sysato.comic.video.R;
import com.bravovio.ad.AdCacheManager;
import com.bravovio.ad.AdPreCinemaView;
import com.bravovio.ad.BannerAdView;
import com.bravovio.ad.MiniInterstitialAdView;
import com.bravovio.script.ScriptLoader;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebResponse;
import com.sysato.comic.configure.models.ApiConfiguration;
import episodes.DetailView;
import episodes.EpisodeListCallback;
import episodes.EpisodeListView;
import app.font.LanguageUtils;
import app.comic.util2.LoadStateListener;
import app.comic.util2.Logger;
import app.comic.util2.PageEventListener;
import extras.PageSource;
import panels.ControlPanel;
import pay.PayInfoLoader;
import play.PlaySegment;
import records.ItemListStore;
import app.settings.UserSettings;
import app.share.ShareDialogHost;
import app.dormenix.ComicCache;
import app.dormenix.EpisodeCache;
import app.dormenix.FavoriteManager;
import app.api3.VideoApi;
import app.data.model.SourceListResult;
import app.data.model.VideoInfoResult;
import app.player4.PlayerPreferences;
import app.player4.VideoPlayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PlayerActivity extends ReadBaseActivity implements VideoPlayer.Listener, EpisodeListCallback, DetailView, LoadStateListener, PageEventListener, StatusCallback, PageSource, ShareDialogHost {
    private static ApiConfiguration cachedConfig;
    private static String[] configTags;
    private static SimpleDateFormat timeFormat;
    private static final String TAG = Logger.buildTag("PlayerActivity");
    private static final int DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();
    /**
     * No core threads and a SynchronousQueue mean each task is handed straight to a thread. A new
     * thread is created whenever none is idle, with no upper bound, and idle threads end after 3
     * seconds.
     */
    private static ExecutorService executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
            3L, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>());
    private static final int[] MENU_TITLE_IDS = {R.string.menu_title_primary, R.string.menu_title_secondary, R.string.menu_title_tertiary};
    private PlayerGestureFrameLayout gestureLayout;
    private float gestureStartValue;
    private VideoInfoResult.VideoInfo videoInfo;
    private long startTimestamp;
    private int comicId;
    private FrameLayout videoContainer;
    private int chapterIndex;
    private int episodeNumber;
    private ShowChangeLayout changeLayout;
    private PlayerHandler playerHandler;
    private long readStartTime;
    private long readDuration;
    private View overlayView;
    private int cartoonId;
    private View statusView;
    private SourceListResult sourceList;
    private int preferredSourceIndex;
    private ImageView backButton;
    private ImageView likeButton;
    private boolean scriptReady;
    private ImageView moreButton;
    private PlaySegment currentSegment;
    private KeyguardManager.KeyguardLock keyguardLock;
    private ImageView episodesButton;
    private boolean playOptionEnabled;
    private AudioManager focusAudioManager;
    private ImageView lockButton;
    private ImageView playButton;
    private ItemList pendingItems;
    private ImageView controlIcon;
    private String[] urls;
    private int streamVolume;
    private SavedState savedState;
    private ImageView nextButton;
    private int[] segmentDurations;
    private EpisodeListView episodePanel;
    private HashMap segmentExtras;
    private int[] segmentOffsets;
    private int segmentIndex;
    private TextView playOptionView;
    private ImageView fullscreenButton;
    private int segmentPosition;
    private BannerAdView bannerAd;
    private long lastClickTime;
    private MiniInterstitialAdView miniInterstitialAd;
    private AdPreCinemaView preCinemaAd;
    private boolean adRequested;
    private int basePosition;
    private boolean adPlaying;
    private int segmentCount;
    private RelativeLayout rootLayout;
    private boolean adFinished;
    private int bufferPercent;
    private CommentEditView commentEditView;
    private boolean adConfigLoaded;
    private boolean isSeeking;
    private LinearLayout tipLayout;
    public boolean showBannerAd;
    private VideoPlayer player;
    public boolean showInterstitialAd;
    private View gestureHintView;
    private boolean controlsLocked;
    private int seekOffset;
    private TextView timeText;
    private TextView titleText;
    private ControlPanel controlPanel;
    private AudioManager audioService;
    protected boolean switchEpisode;
    protected boolean fromUser;
    private boolean favorited;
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
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };
    private int retryCount = 0;
    private Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            PlayerActivity.prepareLoad(PlayerActivity.this);
            PlayerActivity.startLoad(PlayerActivity.this);
        }
    };
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };
    private Runnable resetPlayIconTask = new Runnable() {
        @Override
        public void run() {
            controlIcon.setImageResource(R.drawable.ic_control_default);
        }
    };
    private Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            if (PlayerActivity.getOverlayAd(PlayerActivity.this) != null) {
                PlayerActivity.getOverlayAd(PlayerActivity.this).dismiss();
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
    private Runnable dismissBannerRunnable = new Runnable() {
        @Override
        public void run() {
            if (bannerAd != null) {
                bannerAd.hideBanner();
            }
        }
    };
    private int playbackMode = 1;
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

    public static class ItemList {
        public ArrayList items;
        public int start;
        public int end;

        private boolean isEmpty() {
            ArrayList list = items;
            return list == null || list.isEmpty();
        }

        private ItemList(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }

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
        ComicDetailResult.ComicDetail detail = comicDetail;
        if (detail == null) {
            return;
        }
        // The options menu is rebuilt so its favorite item matches the new state.
        favorited = FavoriteManager.isFavorite(this, detail);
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
            ScriptLoader.releaseScript(currentSegment);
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
            mainHandler.post(progressUpdater);
            mainHandler.post(episodeCounterUpdater);
            resetAdFlags();
            // Sending the source request with a null segment before posting loadRunnable makes the
            // reload start from the selected source without the released script.
            sendSourceMessage(sourceIndex, null);
            mainHandler.post(loadRunnable);
        }
    }

    private void loadEpisodePage(int episodeIndex) {
        // A request already in flight drops any further call. The flag is only set here.
        // comicDetail must be non-null because its id and total count are read.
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
                if (episodeIndex != pageStart || episodeIndex == comicDetail.totalEpisodesCount) {
                    pageStart = firstIndex;
                } else {
                    pageStart = firstIndex;
                    pageSize = 21;
                }
            } else {
                pageSize = 21;
            }
            ComicDetailResult.ComicDetail detail = comicDetail;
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
        // Orientation 1 is portrait and 0 is landscape, as in ActivityInfo. Other values leave the
        // layout unchanged. In portrait, the panel recorded in openPanel is reopened: 2 is
        // comments, 1 is info.
        if (getRequestedOrientation() == 1) {
            int panel = this.openPanel;
            if (panel == 2) {
                showCommentPanel();
            } else if (panel == 1) {
                showInfoPanel();
            }
            ViewGroup.LayoutParams layoutParams = playerLayout.getLayoutParams();
            // -1 is MATCH_PARENT and -2 is WRAP_CONTENT. A ConstraintLayout height of 0 lets the
            // constraints size the video.
            layoutParams.width = -1;
            layoutParams.height = -2;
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
            ControlPanel panelView = this.controlPanel;
            if (panelView != null) {
                panelView.setOrientation(1);
            }
            ShowChangeLayout layout = changeLayout;
            if (layout != null) {
                layout.setOrientation(1);
            }
        } else if (getRequestedOrientation() == 0) {
            closePanels();
            enterFullscreen();
            ViewGroup.LayoutParams layoutParams = playerLayout.getLayoutParams();
            layoutParams.width = -1;
            layoutParams.height = -1;
            playerLayout.setLayoutParams(layoutParams);
            ViewGroup.MarginLayoutParams containerParams = (ConstraintLayout.LayoutParams) videoContainer.getLayoutParams();
            containerParams.height = -1;
            videoContainer.setLayoutParams(containerParams);
            backButton.setVisibility(View.VISIBLE);
            likeButton.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.VISIBLE);
            ComicDetailEpisodesResult.Episode episode = EpisodeCache.findByIndex(cartoonId, episodePosition);
            if (episode != null) {
                likeButton.setSelected(episode.liked);
            }
            episodesButton.setVisibility(View.VISIBLE);
            lockButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            fullscreenButton.setVisibility(View.GONE);
            ComicDetailResult.ComicDetail detail = comicDetail;
            // The play option toggle appears only in landscape and only for comics that offer it.
            if (detail != null && detail.hasPlayOption) {
                playOptionView.setVisibility(View.VISIBLE);
            }
            ControlPanel panelView = this.controlPanel;
            if (panelView != null) {
                panelView.setOrientation(0);
            }
            ShowChangeLayout layout = changeLayout;
            if (layout != null) {
                layout.setOrientation(0);
            }
        }
    }

    private boolean checkSourceFlag(String sourceName) {
        ApiConfiguration config = cachedConfig;
        if (config != null && config.settings != null) {
            // "get_site" depends only on the config. Every other name also needs a valid selected
            // source whose type is in configTags. "get_url" and "get_segment" then use urlAllowed,
            // and all other names use otherAllowed. A missing config or an out-of-range
            // sourceIndex gives false.
            if ("get_site".equals(sourceName)) {
                return cachedConfig.settings.siteAllowed;
            }
            SourceListResult list = sourceList;
            if (list != null) {
                SourceListResult.Source[] sources = list.sources;
                if (sources != null) {
                    int index = sourceIndex;
                    if (index >= 0 && index < sources.length) {
                        SourceListResult.Source source = sources[index];
                        if (source != null) {
                            if (!containsTag(source.type, configTags)) {
                                return false;
                            }
                            if (!"get_url".equals(sourceName) && !"get_segment".equals(sourceName)) {
                                return cachedConfig.settings.otherAllowed;
                            }
                            return cachedConfig.settings.urlAllowed;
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
        ScriptLoader.releaseScript(currentSegment);
        resetPlaybackState();
        mainHandler.post(progressUpdater);
        mainHandler.post(orientationUpdater);
        mainHandler.post(episodeCounterUpdater);
        loadVideo();
        mainHandler.post(loadRunnable);
    }

    private void loadAdConfig() {
        if (!UserSettings.isAdEnabled(getApplicationContext())) {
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
            ItemListStore.save(this, pendingItems);
            pendingItems = null;
        }
    }

    private void playNextEpisode() {
        if (comicDetail != null) {
            // If the next episode is not cached, the page around chapterIndex + 1 is fetched
            // instead. Without a comic detail, the chapter list is requested first.
            if (findEpisode(episodePosition + 1) != null) {
                ComicDetailEpisodesResult.Episode episode = EpisodeCache.findByIndex(comicDetail.id, episodePosition + 1);
                if (episode != null) {
                    loadEpisodeSegment(episode.id, episode.index, true, false, false);
                }
            } else {
                loadEpisodePage(chapterIndex + 1);
            }
            mainHandler.post(loadRunnable);
        } else {
            VideoApi.requestComicChapters(cartoonId, true, RequestCodes.requestEpisodes, episodesCallback);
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
     * and zeroes basePosition and bufferPercent.
     */
    private void loadEpisodeIndex(int episodeIndex) {
        resetPlayerHandler();
        episodePosition = pendingEpisodePosition;
        ScriptLoader.releaseScript(currentSegment);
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
        mainHandler.post(progressUpdater);
        mainHandler.post(orientationUpdater);
        mainHandler.post(episodeCounterUpdater);
        resetAdFlags();
        loadVideo();
        mainHandler.post(loadRunnable);
    }

    private void uploadReadTime() {
        // Milliseconds are converted to whole seconds, so 59999 ms reports 59 s. readDuration is
        // zeroed afterwards, so the dropped remainder is not carried forward.
        Logger.debug(TAG, "uploadReadTime: " + readDuration / 1000L + "s");
        ComicDetailEpisodesResult.Episode episode = EpisodeCache.findByIndex(cartoonId, episodePosition + 1);
        // An episode that is not cached is reported with id 0.
        int episodeId = episode != null ? episode.id : 0;
        PayInfoLoader.reportReadTime(cartoonId, episodeId, 2, readDuration / 1000L);
        readDuration = 0L;
    }

    private void startPlaybackIfAllowed() {
        // The episode panel opens only for comics that are not cached. comicDetail must be
        // non-null here.
        if (!ComicCache.isCached(comicDetail.id) && getCurrentDetail() != null) {
            EpisodeListView panel = episodePanel;
            if (panel != null) {
                panel.open();
            }
        }
    }

    private int getCurrentEpisodeId() {
        ComicDetailEpisodesResult.Episode episode = EpisodeCache.findByIndex(comicDetail.id, episodeNumber);
        if (episode != null) {
            return episode.id;
        }
        // -1 means the episode is not in the cache. comicDetail must be non-null.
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
        mainHandler.post(dismissTask);
        ComicDetailEpisodesResult.Episode episode = comicDetail != null
                ? EpisodeCache.findByIndex(comicDetail.id, episodeNumber) : null;
        if (comicDetail != null && episode != null) {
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
            VideoInfoResult.VideoInfo.EpisodeTitle[] titles = info.episodeTitles;
            if (titles == null) {
                return getString(R.string.episode_title_format, "", Integer.valueOf(chapterIndex + 1));
            }
            int index = chapterIndex;
            // An index outside the titles array falls through to the later fallbacks.
            if (index >= 0 && titles.length > index) {
                return titles[index].title;
            }
        }
        if (LanguageUtils.INSTANCE.useEpisodeNumberTitle()) {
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
            panel.close();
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
        if (player.isNextBySegment()) {
            return segmentCount > 0;
        }
        VideoInfoResult.VideoInfo info = videoInfo;
        return info != null && chapterIndex < info.episodesCount - 1;
    }

    private void cancelHide() {
        Handler handler = playerHandler;
        if (handler != null) {
            // Hiding can be queued either as handler message 49 or as hideRunnable on mainHandler,
            // so both are cancelled.
            handler.removeMessages(49);
        }
        mainHandler.removeCallbacks(hideRunnable);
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
        if (player.isPreviousBySegment()) {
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
            ComicDetailResult.ComicDetail detail = comicDetail;
            // The tip is marked as shown for updatedEpisode - 1. comicDetail must be non-null once
            // a tip layout exists.
            UserSettings.markTipShown(applicationContext, detail.category, detail.updatedEpisode - 1);
        }
    }
}
