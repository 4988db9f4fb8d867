package com.sysato.comic.apps.player;

import analytics.BuyEpisodeFailedEvent;
import analytics.BuyEpisodeSuccessEvent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import ads.api.ApiIpEntranceResult;
import api.RequestCodes;
import app.access.AccessChecker;
import app.account.AccountApi;
import app.account2.UserSession;
import app.analytics.ShareTrackerHub;
import app.api3.VideoApi;
import app.billing.OrderCache;
import app.billing.ReadBaseActivity;
import app.dormenix.EpisodeCache;
import app.dormenix.FavoriteManager;
import app.comic.util2.GoodCommentUtils;
import app.comic.util2.KeyboardUtils2;
import app.comic.util2.LoadStateListener;
import app.comic.util2.PageEventListener;
import app.comic.util2.SpmReporter;
import app.data.model.VideoInfoResult;
import app.detail.DetailView;
import episodes.EpisodeListCallback;
import app.home.model.CommentListResult;
import app.home.model.CouponListResult;
import app.home.model.SimpleResult;
import app.navigate.ContentTypeNames;
import app.player2.BatteryMonitor;
import app.player2.PlaybackSettings;
import app.player4.VideoPlayer;
import app.share.ShareDialogHost;
import com.blankj.utilcode.util.ToastUtils;
import com.flyco.tablayout.SlidingTabLayout;
import com.sysato.comic.layouts.CommentEditView;
import com.sysato.comic.layouts.EmptyLayoutView;
import com.sysato.comic.models.ComicDetailEpisodesResult;
import com.sysato.comic.models.ComicDetailResult;
import com.sysato.comic.video.R;
import com.bravovio.ad.AdPreCinemaView;
import com.bravovio.ad.BannerAdView;
import com.bravovio.ad.BaseAdView;
import com.bravovio.ad.InterstitialAdView;
import com.bravovio.ad.MiniInterstitialAdView;
import com.bravovio.ad.video.AdCardView;
import com.bravovio.script.ScriptLoader;
import comic.callbacks.StatusCallback;
import control.PlayerController;
import extras.PageSource;
import java.util.ArrayList;
import java.util.HashMap;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import script.ScriptHandle;

public class PlayerActivity extends ReadBaseActivity implements VideoPlayer.Listener, EpisodeListCallback, DetailView, LoadStateListener, PageEventListener, StatusCallback, PageSource, ShareDialogHost {
    private float savedBrightness;
    private ConstraintLayout rootLayout;
    private VideoInfoResult.VideoInfo currentDetail;
    private int comicId;
    private int chapterIndex;
    private int episodeNumber;
    private EmptyLayoutView emptyLayout;
    private PlayerHandler playerHandler;
    private View bottomShade;
    private int cartoonId;
    private View loadingView;
    private TextView titleView;
    private ImageView likeView;
    private ScriptHandle currentRequest;
    private boolean highDefinition;
    private int playState;
    private ImageView controlIcon;
    private EpisodeInfoView episodeInfoView;
    private String[] urls;
    private int[] segmentDurations;
    private HashMap playExtras;
    private int[] extraOffsets;
    private SlidingTabLayout tabLayout;
    private int currentIndex;
    private int openCount;
    private int baseOffset;
    private BannerAdView bannerAd;
    private long detailTimestamp;
    private AdPreCinemaView preCinemaAd;
    private OrientationListener orientationListener;
    private InterstitialAdView interstitialAd;
    private MiniInterstitialAdView miniInterstitialAd;
    private BatteryMonitor batteryMonitor;
    private AdCardView entranceAdView;
    private int accumulatedTime;
    private ControlBarView controlBar;
    private boolean isAdLoaded;
    private boolean suspended;
    private int bufferPercent;
    private CommentEditView commentEditView;
    private boolean exitAdReady;
    private EditText commentInput;
    private boolean exitAdShown;
    public boolean isActive;
    private VideoPlayer player;
    private boolean isPaused;
    private TextView titleView2;
    private int seekBaseValue;
    private PlayerController controller;
    protected boolean allowRotation;
    private int maxVolume;
    protected boolean canResume;
    private boolean favorited;
    private float volume;
    protected boolean canPause;
    private float savedVolume;
    private int currentSourceIndex = -1;
    private boolean isDragging = false;
    protected int lastEpisodeIndex = -1;
    private int playingEpisodeIndex = -1;
    private int lastRotation = -1;
    private int clickCount = 0;
    private boolean loadingEpisodes = false;
    private boolean isRetrying = false;
    private boolean firstLoad = true;
    private int errorCount = 0;
    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            PlayerActivity.hideControls(PlayerActivity.this);
        }
    };
    private Runnable closeTask = new Runnable() {
        @Override
        public void run() {
            PlayerActivity.this.closeWithAnimation();
        }
    };
    private int playbackMode = 1;
    private int currentTabIndex = 0;
    private boolean alternateMenuIcons = false;
    public boolean autoPlay = true;  // true: play the next episode, false: leave the page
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
        reportUpload(action, 0);
    }

    @Override
    protected void onBuyEpisodeSuccess(BuyEpisodeSuccessEvent result) {
        super.onBuyEpisodeSuccess(result);
        isDragging = false;
        ComicDetailEpisodesResult.Episode episode = EpisodeCache.findByIndex(comicInfo.id, episodeNumber);
        if (episode != null) {
            openEpisode(result.comicId, episode.id);
        }
    }

    @Override
    protected void onBuyEpisodeFailed(BuyEpisodeFailedEvent result) {
        super.onBuyEpisodeFailed(result);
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
            ToastUtils.t(getString(R.string.r));
            return true;
        }

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_VOLUME_UP: {
                    // Worked numbers: 3.4 becomes 3.4 + 0.6 = 4.0, and a whole 3.0 becomes 4.0.
                    // The shown percent truncates, so 4 of a maxVolume of 15 shows 26.
                    float current = this.volume;
                    // step up to the next whole value
                    setVolume(current + ((int) current + 1 - current));
                    showVolumePercent((int) (this.volume / maxVolume * 100.0F));
                    return true;
                }
                case KeyEvent.KEYCODE_VOLUME_DOWN: {
                    float current = this.volume;
                    // step down to the previous whole value, a full step when already (almost) whole
                    float diff = (int) current - current;
                    // Worked numbers: at 3.4 the difference is -0.4, so the volume drops to 3.0.
                    // At 3.0 the difference is 0, so a full step is taken to 2.0. At 3.005 the
                    // difference is -0.005, which is above -0.01, so the volume drops to 2.0
                    // instead of stalling near 3.
                    setVolume(current + (diff > -0.01F ? diff - 1.0F : diff));
                    showVolumePercent((int) (this.volume / maxVolume * 100.0F));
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
    public void onControlsHiddenChanged(boolean isHidden) {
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
    public void onEpisodeListLoaded(int offset, int flag, ArrayList itemList) {
        // Cleared first so a new episode-list request can be made from within this callback.
        loadingEpisodes = false;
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
     * landscape (0) goes back to portrait (1), then exit prompts run, and only then is the
     * activity closed. Repeated back presses walk down this chain.
     */
    @Override
    public void closeWithAnimation() {
        Fragment fragment = getSupportFragmentManager().j0(R.id.G);
        if (fragment != null) {
            getSupportFragmentManager().p().r(fragment).i();
            return;
        }
        if (getRequestedOrientation() == 0) {
            setRequestedOrientation(1);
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
                        ShareTrackerHub.notifyShareOpen(this, "interstitial", this.interstitialAd.getAdVendor(), "show");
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
    public void onEpisodeSelected(int offset, int flag, int itemList, int position) {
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
            player.setDataSource(currentSourceIndex, urls, segmentDurations, currentIndex + 1, playExtras, extraOffsets, 0);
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
        VideoApi.requestComicDetail(comicInfo.id, responseCallback);
    }

    @Override
    public void reportUpload(String action, int position) {
        ComicDetailResult.ComicDetail comicInfo = this.comicInfo;
        if (comicInfo != null) {
            ShareTrackerHub.notifyUpload(this, action, ContentTypeNames.getName1(comicInfo.type), this.comicInfo.id, position);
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
        if (result.isSuccess()) {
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
                TextView textView = tabLayout.h(2);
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
        // 128 is FLAG_KEEP_SCREEN_ON, which keeps the screen on during playback.
        getWindow().setFlags(128, 128);
        setContentView(R.layout.h);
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
        getMenuInflater().inflate(com.sysato.comic.base.ui.R.menu.a, menu);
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
                ToastUtils.t(getString(com.bravovio.comic.base.res.R.string.l0));
            } else if (!TextUtils.isEmpty(result.message)) {
                ToastUtils.t(result.message);
            } else {
                ToastUtils.t(getString(com.bravovio.comic.base.res.R.string.k0));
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
            if (AccessChecker.isPaid(comicInfo) || AccessChecker.isVipOnly(comicInfo) || AccessChecker.isTrialOnly(comicInfo)) {
                menu.findItem(com.sysato.comic.base.ui.R.id.A0).setVisible(true);
                menu.findItem(com.sysato.comic.base.ui.R.id.A0).setIcon(com.bravovio.comic.base.res.R.drawable.t);
            } else {
                menu.findItem(com.sysato.comic.base.ui.R.id.A0).setVisible(false);
            }
            menu.findItem(com.sysato.comic.base.ui.R.id.C0).setIcon(com.bravovio.comic.base.res.R.drawable.D);
        } else {
            if (favorited) {
                menu.findItem(com.sysato.comic.base.ui.R.id.B0).setIcon(com.bravovio.comic.base.res.R.drawable.y);
            } else {
                menu.findItem(com.sysato.comic.base.ui.R.id.B0).setIcon(com.bravovio.comic.base.res.R.drawable.A);
            }
            if (AccessChecker.isPaid(comicInfo) || AccessChecker.isVipOnly(comicInfo) || AccessChecker.isTrialOnly(comicInfo)) {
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
        setVolume(PlaybackSettings.getPlayerVolume(this));
        setBrightness(PlaybackSettings.getWindowBrightness(this));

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
            this.bannerAd.releaseBanner();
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
        // 5894 is 0x1706: HIDE_NAVIGATION | FULLSCREEN | LAYOUT_STABLE | LAYOUT_HIDE_NAVIGATION |
        // LAYOUT_FULLSCREEN | IMMERSIVE_STICKY. It is reapplied on every focus gain, not once.
        if (hasFocus) {
            // immersive full screen: hide navigation and status bars
            getWindow().getDecorView().setSystemUiVisibility(5894);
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

    @Override
    protected void initAdContainer() {
        super.initAdContainer();
        initAdView(rootLayout);
    }

    @Override
    public String getSpm() {
        return SpmReporter.buildMainSpm("player_video.0.0");
    }

    @Override
    public void onSeekComplete() {
        clearPendingSource();
    }
}
