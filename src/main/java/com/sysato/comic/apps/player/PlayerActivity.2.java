package com.sysato.comic.apps.player;

import app.account2.UserSession;
import adapter.AdapterCallback;
import app.analytics.ShareTrackerHub;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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

import api.EpisodeApi;
import app.billing.ReadBaseActivity;
import app.dormenix.EpisodeCache;
import comic.callbacks.StatusCallback;

import com.blankj.utilcode.util.ToastUtils;
import com.flyco.tablayout.SlidingTabLayout;
import com.sysato.comic.layouts.CommentEditView;
import com.sysato.comic.menu.MenuSheetDialog;
import com.sysato.comic.models.ComicDetailEpisodesResult;
import com.sysato.comic.video.R;
import com.bravovio.ad.BannerAdView;
import com.bravovio.ad.video.AdCardView;

import detail.DetailPresenter;
import detail.DetailView;
import episodes.EpisodeListCallback;
import detail.EpisodeListView;
import episode.EpisodePickerFragment;
import extras.PageSource;
import app.player4.VideoPlayer;
import com.blankj.utilcode.util.ScreenUtils;
import app.share.ShareDialogHost;
import surface.PlayerView;
import app.comic.util2.LoadStateListener;
import app.comic.util2.Logger;
import app.comic.util2.PageEventListener;
import app.comic.util2.Refreshable;
import app.comic.util2.SpmReporter;
import app.comic.util2.TimeFormatUtils;
import app.comic.util2.ToggleListener;

/**
 * Video player screen. It plays a comic's episodes with overlay controls that auto-hide and can be
 * locked, seeking by drag or repeated step, an episode picker, definition switching, like, share
 * and ads.
 */
public class PlayerActivity extends ReadBaseActivity implements VideoPlayer.Listener,
        EpisodeListCallback, DetailView, LoadStateListener, PageEventListener, StatusCallback,
        PageSource, ShareDialogHost {
    private static String[] configTags;
    private static final String TAG = Logger.buildTag("PlayerActivity");
    private int lastPosition;
    private int lastHeight;
    private ShowChangeLayout changeLayout;
    private long lastTapTime;
    private TextView titleView;
    private ImageView fullscreenButton;
    private int lastSeekPosition;
    private UiHandler uiHandler;
    private DetailPresenter detailPresenter;
    private EpisodeListView episodeListView;
    private SlidingTabLayout tabLayout;
    private ViewPager episodePager;
    private TextView noticeView;
    private TabPagerAdapter episodeAdapter;
    private ToggleListener toggleListener;
    private Refreshable refreshable;
    private AdCardView adCardView;
    private PlayerListener playerListener;
    private RelativeLayout rootContainer;
    private boolean isLoading;
    private int bufferPercent;
    private CommentEditView commentEditView;
    private EditText commentInput;
    private LinearLayout commentBar;
    public boolean autoPlayEnabled;
    private VideoPlayer player;
    private int hintLeftMargin;
    public int pageNumber;
    public int count;
    private TextView speedDropdownText;
    private TextView qualityDropdownText;
    private boolean controlsHidden;
    private int hintTopMargin;
    private TextView endTimeView;
    private boolean hasPendingAd;
    protected boolean allowRotation;
    protected boolean canPause;
    private WindowManager.LayoutParams windowParams;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };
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
            PlayerActivity.getDurationText(PlayerActivity.this).setText(TimeFormatUtils.formatClock(durationMs));
            // The bar counts whole seconds, so sub-second remainders are dropped; a 95500 ms video
            // gives a max of 95.
            PlayerActivity.getSeekBar(PlayerActivity.this).setMax((int) (durationMs / 1000L));
            PlayerActivity.getSeekBar(PlayerActivity.this).setProgress((int) (positionMs / 1000L));
            // Secondary progress is in seconds like the main progress: the buffered percent of the
            // duration in ms, divided by 100 for the percent and by 1000 for seconds. With 50
            // percent buffered of 120000 ms that is 50 * 120000 / 100000 = 60.
            PlayerActivity.getSeekBar(PlayerActivity.this)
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
                        .setText(TimeFormatUtils.formatClock(PlayerActivity.getSeekHintPosition(PlayerActivity.this)));
                // The bracketed value is the target minus the start, so seeking from 60000 ms to
                // 90000 ms shows 30000 ms formatted as a clock.
                PlayerActivity.getSeekHintDeltaText(PlayerActivity.this)
                        .setText(String.format("[%s]",
                        TimeFormatUtils.formatClock(PlayerActivity.getSeekHintPosition(PlayerActivity.this)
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
                        PlayerActivity.getPartIndex(PlayerActivity.this) + 1,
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
                ToastUtils.t(getString(R.string.player_unlocked));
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
                ToastUtils.t(getString(R.string.player_locked));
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
            if (animation == PlayerActivity.getTopShowAnimation(PlayerActivity.this)) {
                PlayerActivity.getTopBar(PlayerActivity.this).setVisibility(View.VISIBLE);
            } else if (animation == PlayerActivity.getTopHideAnimation(PlayerActivity.this)) {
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
                PlayerActivity.onPlaybackPaused(PlayerActivity.this);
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
    private Runnable resetPlayIconTask = new Runnable() {
        @Override
        public void run() {
            PlayerActivity.getPlayStateIcon(PlayerActivity.this).setImageResource(R.drawable.ic_player_play);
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
                PlayerActivity.startProgressUpdates(PlayerActivity.this);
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
            PlayerActivity.getActionButton(PlayerActivity.this).setEnabled(PlayerActivity.isActionEnabled(PlayerActivity.this));
        }
    };
    private AdapterCallback playerCallback = new AdapterCallback() {};
    private Runnable adRefreshTask = new Runnable() {
        @Override
        public void run() {
            if (PlayerActivity.getAdView(PlayerActivity.this) != null) {
                PlayerActivity.getAdView(PlayerActivity.this).refresh();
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
            ComicDetailEpisodesResult.Episode episode = EpisodeCache.findByIndex(comicDetail.id,
                    PlayerActivity.getEpisodeIndex(PlayerActivity.this) + 1);
            // Only an episode found in the cache and not yet liked sends a request, so taps on a
            // liked episode do nothing.
            if (episode != null && !episode.liked) {
                EpisodeApi.like(episode.id, requestCallback);
            }
        }
    };
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SpmReporter.reportClick("player_video.menu_share.0", PlayerActivity.buildSpmBundle(PlayerActivity.this));
            Bundle bundle = ShareTrackerHub.buildShareBundle("video", "top", comicDetail.title, comicDetail.id,
                    PlayerActivity.getEpisodeTitle(PlayerActivity.this));
            bundle.putBundle("spm_extras",
                    ShareTrackerHub.buildSpmExtras("player_video", cartoonId, -1, SpmReporter.buildSpm("player_video.menu_share.0")));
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
            getSupportFragmentManager().p()
                    .v(com.bravovio.comic.base.res.R.anim.slide_in_right, com.bravovio.comic.base.res.R.anim.slide_out_right)
                    .c(R.id.episode_fragment_container, fragment, EpisodePickerFragment.TAG).i();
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
            if (comicDetail != null && comicDetail.supportsHd) {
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
            PlayerActivity.playFrom(PlayerActivity.this, PlayerActivity.getResumePosition(PlayerActivity.this));
        }
    };
    private boolean isPlayerPrepared = false;
    private Runnable adDismissTask = new Runnable() {
        @Override
        public void run() {
            if (PlayerActivity.getVideoAd(PlayerActivity.this) != null) {
                PlayerActivity.getVideoAd(PlayerActivity.this).dismiss();
            }
        }
    };
    private Runnable favoriteStatusTask = new Runnable() {
        @Override
        public void run() {
            ComicDetailEpisodesResult.Episode episode = EpisodeCache.findByIndex(comicDetail.id,
                    PlayerActivity.getEpisodeIndex(PlayerActivity.this) + 1);
            // When the episode is not cached, the button keeps its current state.
            if (episode != null) {
                PlayerActivity.getLikeButton(PlayerActivity.this).setSelected(episode.liked);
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
                PlayerActivity.getVideoPlayer(PlayerActivity.this).release();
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
    public boolean autoNext = true;
    public boolean autoPlay = true;
}
