package com.sysato.comic.apps.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.K_2;

import api.RequestCodes;
import app.billing.ReadBaseActivity;
import app.dormenix.EpisodeCache;
import comic.callbacks.StatusCallback;
import detail.DetailPresenter;
import detail.DetailView;
import episodes.EpisodeListCallback;
import detail.EpisodeListView;
import extras.PageSource;
import fragments.FragmentFactory;
import indicator.PageIndicator;
import app.storage.JsonBuilder;
import script.ScriptRequest;
import app.share.ShareDialogHost;
import app.comic.util2.LoadStateListener;
import app.comic.util2.PageEventListener;
import app.comic.util2.Refreshable;
import app.comic.util2.ToggleListener;
import app.player4.VideoPlayer;

import com.blankj.utilcode.util.ToastUtils;
import com.sysato.comic.base.ui.R;
import com.sysato.comic.models.ComicDetailEpisodesResult;
import com.bravovio.ad.AdPreCinemaView;
import com.bravovio.ad.BannerAdView;
import com.bravovio.ad.InterstitialAdView;
import com.bravovio.ad.video.AdCardView;
import com.bravovio.web.ServiceError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class PlayerActivity extends ReadBaseActivity implements VideoPlayer.Listener,
        EpisodeListCallback, DetailView,
        LoadStateListener, PageEventListener, StatusCallback, PageSource, ShareDialogHost {

    private static final String FROM_SPMID_MAIN = "main.activity.0.0";

    private int lastWidth;
    private int lastHeight;
    private int targetEpisode;
    private long mStartTime;
    private int cartoonId;
    private TextView mTitleView;
    private String[] urls;
    private EventLog mEventLog;
    private int[] segmentDurations;
    private HashMap extras2;
    private int[] extraOffsets;
    private int currentIndex;
    private int openCount;
    private FrameLayout mAdContainer;
    private BannerAdView mBannerAd;
    private InterstitialAdView mInterstitialAd;
    private AdPreCinemaView mPreCinemaAd;
    private AdCardView mAdCard;
    private boolean mEntered;
    private int mVideoMode;
    private boolean mFullscreen;
    private boolean mLocked;
    private VideoPlayer player;
    private int mHintMarginTop;
    private TextView mHintView;
    private Animation slideInAnim;
    private PageIndicator mTabIndicator;
    private Animation slideOutAnim;
    private Animation fadeOutAnim;
    private WindowManager.LayoutParams mLayoutParams;
    /**
     * These indices start at -1 before any source or episode is chosen.
     */
    private int currentSourceIndex = -1;
    protected int lastEpisodeIndex = -1;
    private int playingEpisodeIndex = -1;

    private boolean isErrorShown = false;
    private boolean isRetrying = false;

    private View.OnClickListener mControlClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PlayerActivity.resetControls(PlayerActivity.this);
            PlayerActivity.refreshControls(PlayerActivity.this);
        }
    };
    /**
     * Re-applies the current scale mode to the video. It is posted whenever the reported video
     * size changes.
     */
    private Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            PlayerActivity activity = PlayerActivity.this;
            PlayerActivity.resizeVideo(activity, PlayerActivity.getScaleMode(activity));
        }
    };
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
     * Holds a start/end range with its items. It counts as empty when the list is null or has no
     * elements.
     */
    public static class ItemList {
        public ArrayList items;
        public int start;
        public int end;

        private ItemList(int start, int end) {
            this.start = start;
            this.end = end;
        }

        private boolean isEmpty() {
            return items == null || items.isEmpty();
        }

    }

    /**
     * Dispatches on msg.what. arg1 is a flag for 17 (1 locks rotation), a level for 22, an
     * absolute position for 34 and an offset from the current position for 35, which may be
     * negative to seek backwards. Code 16 also reads a ScriptRequest from obj. Unknown codes are
     * ignored.
     */
    private class PlayerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    PlayerActivity.startPlayback(PlayerActivity.this);
                    break;
                case 1:
                    PlayerActivity.updateVideoLength(PlayerActivity.this);
                    break;
                case 2:
                    PlayerActivity.updateVideoSize(PlayerActivity.this);
                    break;
                case 16:
                    PlayerActivity.applyScript(PlayerActivity.this, msg.arg1, (ScriptRequest) msg.obj);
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
                    PlayerActivity.this.playNext();
                    break;
                case 21:
                    PlayerActivity.this.retryPlayback();
                    break;
                case 22:
                    PlayerActivity.adjustBrightness(PlayerActivity.this, msg.arg1);
                    break;
                case 23:
                    PlayerActivity.clearVideoSurface(PlayerActivity.this);
                    break;
                case 24:
                    PlayerActivity.dismissControlBar(PlayerActivity.this);
                    break;
                case 25:
                    PlayerActivity.dismissScriptPanel(PlayerActivity.this);
                    break;
                case 32:
                    PlayerActivity.enterScreenshot(PlayerActivity.this);
                    break;
                case 33:
                    PlayerActivity.exitScreenshot(PlayerActivity.this);
                    break;
                case 34:
                    PlayerActivity.seekTo(PlayerActivity.this, msg.arg1);
                    break;
                case 35:
                    // relative seek, only while the player state is 2 or 3
                    if (PlayerActivity.getPlayerState(PlayerActivity.this) == 2
                            || PlayerActivity.getPlayerState(PlayerActivity.this) == 3) {
                        PlayerActivity activity = PlayerActivity.this;
                        PlayerActivity.seekTo(activity, PlayerActivity.getPlaybackPosition(activity) + msg.arg1);
                    }
                    break;
                case 37:
                    PlayerActivity.hideControls(PlayerActivity.this);
                    break;
                case 38:
                    PlayerActivity.hideSeekPanel(PlayerActivity.this);
                    break;
                case 48:
                    PlayerActivity.showControlBar(PlayerActivity.this);
                    break;
                case 49:
                    // periodic progress update, rescheduled every second
                    if (PlayerActivity.getPlayerState(PlayerActivity.this) == 2
                            || PlayerActivity.getPlayerState(PlayerActivity.this) == 3) {
                        // The next tick is queued only while the state stays 2 or 3, so the loop
                        // ends once playback leaves those states. It must be restarted by sending
                        // 49 again. Progress is posted to the UI only while the control bar is
                        // visible, but the position is stored either way.
                        PlayerActivity activity = PlayerActivity.this;
                        PlayerActivity.setPlaybackPosition(activity,
                                PlayerActivity.getPlayerFragment(activity).getCurrentPosition());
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

    private class OrientationListener extends OrientationEventListener {
        OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                return;
            }
            // 0 = landscape, 8 = reverse landscape
            if (orientation > 240 && orientation < 300) {
                PlayerActivity.setScreenOrientation(PlayerActivity.this, 0);
            } else if (orientation > 60 && orientation < 120) {
                PlayerActivity.setScreenOrientation(PlayerActivity.this, 8);
            }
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
        private Animation.AnimationListener nextShowListener;
        private Animation.AnimationListener prevShowListener;
        private Animation.AnimationListener nextHideListener;
        private Animation.AnimationListener prevHideListener;
        private ImageView nextButton;
        private ImageView prevButton;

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
            nextShowListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    nextButton.setVisibility(VISIBLE);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            };
            nextSlideIn.setAnimationListener(nextShowListener);
            prevShowListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    prevButton.setVisibility(VISIBLE);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            };
            prevSlideIn.setAnimationListener(prevShowListener);
            nextHideListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    nextButton.setVisibility(INVISIBLE);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            };
            nextSlideOut.setAnimationListener(nextHideListener);
            prevHideListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    prevButton.setVisibility(INVISIBLE);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            };
            prevSlideOut.setAnimationListener(prevHideListener);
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
            player.setDataSource(currentSourceIndex, urls, segmentDurations, currentIndex + 1, extras2, extraOffsets, 0);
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
            this.handler.post(this.loadTask);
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
        ComicDetailEpisodesResult.Episode episode = EpisodeCache.findByIndex(comicInfo.episodes, playingEpisodeIndex + 1);
        if (episode != null) {
            loadEpisodeSegment(episode.id, episode.index, true, false, false);
        }
    }

    /**
     * Retry and error flags and any pending request are cleared before the error dialog is shown.
     * This way a later retry starts from a clean state.
     */
    @Override
    public void onLoadError(int errorType, int errorCode) {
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
        ComicDetailEpisodesResult.Episode episode = EpisodeCache.findByIndex(comicInfo.episodes, playingEpisodeIndex + 1);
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
            ToastUtils.t(getString(com.bravovio.comic.base.res.R.string.k0));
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
    private class TabPagerAdapter extends K_2 {

        private TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment a(int pos) {
            Bundle extras = new Bundle();
            extras.putSerializable("detail_info", comicInfo);
            Fragment fragment = null;

            switch (pos) {
                case 0:
                    fragment = FragmentFactory.createDetailFragment(PlayerActivity.this, getSupportFragmentManager(),
                        lastRequestCode);
                    // The factory result is cast to both DetailPresenter and Refreshable. It must
                    // implement both, or a ClassCastException is thrown.
                    PlayerActivity.setEpisodeListController(PlayerActivity.this, (DetailPresenter) fragment);
                    PlayerActivity.setVideoController(PlayerActivity.this, (Refreshable) fragment);
                    break;
                case 1:
                    // defaultOrder true passes order 0, and false passes order 1.
                    int order = defaultOrder ? 0 : 1;
                    // layoutType 2 selects the strip, 3 selects the grid and any other value
                    // selects the plain list. In all three, this activity becomes the episode list
                    // callback.
                    switch (comicInfo.layoutType) {
                        case 2:
                            fragment = FragmentFactory.createEpisodeStripFragment(PlayerActivity.this, getSupportFragmentManager(), lastRequestCode, order);
                            PlayerActivity.setAdController(PlayerActivity.this, (EpisodeListView) fragment);
                            PlayerActivity.getEpisodeListView(PlayerActivity.this).setCallback(PlayerActivity.this);
                            break;
                        case 3:
                            fragment = FragmentFactory.createEpisodeGridFragment(PlayerActivity.this, getSupportFragmentManager(), lastRequestCode, order);
                            PlayerActivity.setAdController(PlayerActivity.this, (EpisodeListView) fragment);
                            PlayerActivity.getEpisodeListView(PlayerActivity.this).setCallback(PlayerActivity.this);
                            break;
                        default:
                            fragment = FragmentFactory.createEpisodeListFragment(PlayerActivity.this, getSupportFragmentManager(), lastRequestCode, order);
                            PlayerActivity.setAdController(PlayerActivity.this, (EpisodeListView) fragment);
                            PlayerActivity.getEpisodeListView(PlayerActivity.this).setCallback(PlayerActivity.this);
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
            return getResources().getString(getLabelResIds()[pos]);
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
