package com.sysato.comic.apps.player;

import android.app.KeyguardManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import app.model2.OnTabSelectListener;
import com.sysato.comic.layouts.CommentEditView;
import com.sysato.comic.layouts.EmptyLayoutView;
import com.sysato.comic.menu.Menu2;
import com.sysato.comic.models.ComicDetailResult;
import com.sysato.comic.video.R;
import com.bravovio.ad.AdListener;
import com.bravovio.ad.AdPreCinemaView;
import com.bravovio.ad.BannerAdView;
import com.bravovio.ad.MiniInterstitialAdView;
import com.bravovio.ad.video.AdCardView;
import com.bravovio.script.ScriptLoader;
import com.bravovio.thirdparty.ShareBundle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import app.analytics.ShareTrackerHub;
import api.AdClickApi;
import api.HistoryApi;
import app.billing.ReadBaseActivity;
import comic.callbacks.StatusCallback;
import app.auth.AppConfig;
import episode.DetailView;
import episodes.EpisodeListCallback;
import episode.EpisodeListView;
import app.data.model.SourceListResult;
import app.data.model.VideoInfoResult;
import extras.PageSource;
import popup.PlayerPopupWindow;
import script.ScriptResult;
import app.share.ShareDialogHost;
import app.share.ShareRouter;
import app.comic.util2.AnalyticsEvents;
import app.comic.util2.KeyboardUtils2;
import app.comic.util2.LoadStateListener;
import app.comic.util2.Logger;
import app.comic.util2.PageEventListener;
import app.comic.util2.SpmReporter;
import app.comic.util2.UserStateUtils;
import app.player4.VideoPlayer;

/**
 * Video player screen with detail, catalog and interact tabs, pre-roll, banner, pause and video
 * ads, comments and sharing.
 */
public class PlayerActivity extends ReadBaseActivity implements VideoPlayer.Listener, EpisodeListCallback,
        DetailView, LoadStateListener, PageEventListener, StatusCallback, PageSource, ShareDialogHost {
    private static SimpleDateFormat timeFormat;
    private static final String TAG = Logger.buildTag("PlayerActivity");
    /**
     * The order matches the tab positions used by the tab listener: 0 detail, 1 catalog, 2
     * interact.
     */
    private static final int[] MENU_TITLE_IDS =
            new int[]{R.string.menu_detail, R.string.menu_catalog, R.string.menu_interact};
    private ConstraintLayout rootLayout;
    private VideoInfoResult.VideoInfo currentDetail;
    private long startTimeMillis;
    private int comicId;
    private int chapterIndex;
    private EmptyLayoutView emptyLayout;
    private PlayerHandler playerHandler;
    private long readStartTime;
    private View topControlBar;
    private View bottomControlBar;
    private SourceListResult detail;
    private TextView titleTextView;
    private boolean isPrepared;
    private KeyguardManager.KeyguardLock keyguardLock;
    private boolean highDefinition;
    /**
     * Set to 1 while a source is opening, 2 on resume and 3 on pause. Only -1, 0 and 1 accept new
     * source data.
     */
    private int playState;
    private ImageView lockButton;
    private String[] urls;
    private int pendingSiteIndex;
    private int[] segmentDurations;
    private String pendingUrl;
    private EpisodeListView episodeListView;
    private HashMap extras2;
    private int[] extraOffsets;
    private SlidingTabLayout tabLayout;
    private TextView durationView;
    private int currentIndex;
    private ViewPager episodePager;
    private int openCount;
    private TextView tabHintView;
    private int backupIndex;
    private int baseOffset;
    private BannerAdView bannerAd;
    private AdPreCinemaView preRollAd;
    private OrientationListener orientationListener;
    private MiniInterstitialAdView interstitialAd2;
    private AdCardView adView2;
    private boolean adShown;
    private int accumulatedTime;
    private boolean isAdLoaded;
    private int bufferedPosition;
    private RelativeLayout bottomPanel;
    private boolean adFinished;
    private int seekPosition;
    private CommentEditView commentEditView;
    private EditText commentInput;
    private boolean bannerDisabled;
    private VideoPlayer player;
    private boolean isLocked;
    public int screenWidth;
    public int screenHeight;
    private TextView speedHintView;
    private int videoDuration;
    private TextView progressHintView;
    private boolean resumeOnStart;
    private int inputMode;
    private TextView statusTextView;
    private Animation topBarShowAnim;
    private Animation hideAnim;
    private Animation showAnim;
    private PlayerPopupWindow popupWindow;
    private Animation bottomBarShowAnim;
    private int orientation;
    protected boolean canResume;
    private WindowManager.LayoutParams windowParams;
    private LinearLayout tabContainer;
    /**
     * -1 means no source kind has been chosen yet; playSegment then sets the data source directly.
     */
    private int currentSourceIndex = -1;
    private int pendingEpisodeIndex = -1;
    private int currentEpisodeIndex = -1;
    private Runnable showErrorTask = new Runnable() {
        @Override
        public void run() {
            getControlsView(PlayerActivity.this).setVisibility(View.VISIBLE);
            getControlPanel(PlayerActivity.this).setVisibility(View.GONE);
            getTitleText(PlayerActivity.this).setText(R.string.video_load_failed);
        }
    };
    private boolean controlsHidden = false;
    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            hideControls(PlayerActivity.this);
        }
    };
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            retryPlay(PlayerActivity.this);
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
            resumeAfterInput(PlayerActivity.this);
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

    /**
     * Static helpers like this one let anonymous classes and other classes in the package reach
     * private state.
     */
    static Menu2 createMenu(PlayerActivity activity, Bundle bundle) {
        return activity.buildShareMenu(bundle);
    }

    static void callSendComment(PlayerActivity activity) {
        activity.sendComment();
    }

    private void showFloatAd() {
        adView2.setVisibility(View.VISIBLE);
        // The title is INVISIBLE rather than GONE, so it keeps its space until it slides in after
        // the bounce.
        adView2.titleView.setVisibility(View.INVISIBLE);
        adView2.iconView.setVisibility(View.VISIBLE);
        adView2.rippleView.setVisibility(View.VISIBLE);

        SpringForce springForce = new SpringForce(0.0F).d(0.4F).f(200.0F);
        final SpringAnimation springAnimation = new SpringAnimation(adView2, DynamicAnimation.m)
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
                springAnimation.d();
                springAnimation.p(-70.0F);
                springAnimation.s();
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
        if (!AppConfig.adEnabled) {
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
            public void onAdClick(String url) {
                Bundle data = new Bundle();
                data.putInt("cartoon_id", PlayerActivity.this.cartoonId);
                data.putString("url", url);
                SpmReporter.reportEvent("player_videoad_action.0", data);
                AdClickApi.reportAdClick(PlayerActivity.this.getApplicationContext(), url,
                        SpmReporter.buildSpm("player_videoad_action.0"));
            }

            @Override
            public void onAdShow(int type) {
            }

            @Override
            public void onAdError(int code, int extra) {
                handler.post(getHideControlsTask(PlayerActivity.this));
            }

            @Override
            public void onAdComplete(int code, boolean skipped) {
                handler.post(getHideControlsTask(PlayerActivity.this));
            }

            @Override
            public void onAdLoaded(int type) {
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
        if (AppConfig.adEnabled) {
            preRollAd = new AdPreCinemaView(this).setCartoonId(comicId).setExtra(extra);
            preRollAd.setPosition("player");
            preRollAd.show();
            // Kept invisible until the ad reports that it has loaded or shown.
            preRollAd.setVisibility(View.INVISIBLE);
        }
        if (preRollAd != null && preRollAd.hasAdView()) {
            // The banner is disabled while the pre-roll ad is in the layout.
            if (bannerAd != null) {
                bannerDisabled = true;
                bannerAd.setDisabled(true);
            }
            rootLayout.addView(preRollAd);
            preRollAd.setListener(new AdListener() {
                @Override
                public void onAdClick(String url) {
                    Bundle data = new Bundle();
                    data.putInt("cartoon_id", PlayerActivity.this.cartoonId);
                    data.putString("url", url);
                    SpmReporter.reportEvent("player_videoad_action.0", data);
                    AdClickApi.reportAdClick(PlayerActivity.this.getApplicationContext(), url,
                            SpmReporter.buildSpm("player_videoad_action.0"));
                }

                @Override
                public void onAdShow(int type) {
                    getPreRollAd(PlayerActivity.this).setVisibility(View.VISIBLE);
                    updateAdState(PlayerActivity.this);
                }

                @Override
                public void onAdError(int code, int extra) {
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
                public void onAdComplete(int code, boolean skipped) {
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
                public void onAdLoaded(int type) {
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

    static void callHideMenus(PlayerActivity activity) {
        activity.hideMenus();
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
        player.pause();
        // The paused position is saved as accumulatedTime, which the next setDataSource call
        // starts from.
        accumulatedTime = player.getCurrentPosition();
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
        player.resume();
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
        HistoryApi.report(comic.id, 2, spmSource);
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
        return activity.episodeListView;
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
        player.setDataSource(currentSourceIndex, urls, segmentDurations,
                currentIndex, extras2, extraOffsets, accumulatedTime);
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

    static Runnable getRefreshTask(PlayerActivity activity) {
        return activity.refreshTask;
    }

    static TextView getTitleTextView(PlayerActivity activity) {
        return activity.titleTextView;
    }

    static void callShowSettingsMenu(PlayerActivity activity) {
        activity.showSettingsMenu();
    }

    static void callSeekTo(PlayerActivity activity, int position) {
        activity.seekTo(position);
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

                        if (scriptData.flags != null) {
                            extraOffsets = scriptData.flags;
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
                    ScriptLoader.loadScriptAsync(item.script, highDefinition, sourceCallback, bundle);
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

    static PlayerPopupWindow getPopupWindow(PlayerActivity activity) {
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
            player.setDataSource(alt ? 1 : 0, urls, segmentDurations,
                    currentIndex, extras2, extraOffsets, accumulatedTime);
            recordEvent(backupIndex >= 0 ? "open_backup" : "open_url", urls[currentIndex]);
        } else {
            currentSourceIndex = alt ? 1 : 0;
            handler.post(playerSetupTask);
        }
    }

    private void initTabListener() {
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void a(int position) {
                // tapping the catalog tab again flips the episode order
                if (position == 1) {
                    // Sort order 0 is used while isSortAscending is true, 1 otherwise.
                    isSortAscending ^= true;
                    if (getEpisodeListView(PlayerActivity.this) != null) {
                        getEpisodeListView(PlayerActivity.this).setSortOrder(isSortAscending ? 0 : 1);
                    }
                    refreshEpisodeOrder(PlayerActivity.this);
                }
            }

            @Override
            public void b(int position) {
                Bundle bundle = new Bundle();
                bundle.putInt("cartoon_id", getCartoonId(PlayerActivity.this));
                if (position == 0) {
                    SpmReporter.reportClick("player_video.tab_detail.0", bundle);
                } else if (position == 1) {
                    SpmReporter.reportClick("player_video.tab_catalog.0", bundle);
                    callLoadEpisodeList(PlayerActivity.this);
                    scrollToCurrentEpisode(PlayerActivity.this);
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
}
