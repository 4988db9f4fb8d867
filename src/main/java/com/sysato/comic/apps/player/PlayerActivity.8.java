package com.sysato.comic.apps.player;

import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.billing.ReadBaseActivity;

import comic.callbacks.StatusCallback;

import com.blankj.utilcode.util.ToastUtils;
import com.sysato.comic.layouts.dialog.DialogMessageConfirmView;
import com.sysato.comic.menu.MenuData;
import com.sysato.comic.menu.MenuSheetDialog;
import com.sysato.comic.models.ComicDetailEpisodesResult;
import com.sysato.comic.models.ComicDetailResult;
import com.sysato.comic.video.R;
import com.bravovio.ad.InterstitialAd;
import com.bravovio.ad.video.AdCardView;
import com.bravovio.script.ScriptLoader;
import com.bravovio.thirdparty.ShareBundle;
import com.bravovio.web.ResponseCallback;
import java.util.HashMap;

import control.ControlListener;

import app.dormenix.EpisodeCache;
import app.dormenix.FavoriteManager;
import app.dormenix.FavoriteSyncTask;

import detailmenu.DetailView;
import episodes.EpisodeListCallback;

import app.dialog4.CancelableDialogFragment;
import app.dialog4.StayLeaveView;

import analytics.ShowContentResultEvent;

import helper.PlayerDialogs;
import app.api3.VideoApi;

import app.favorite.WatchHistoryRepository;

import kotlin.Unit;

import app.data.model.VideoInfoResult;
import model.VideoSourceResult;

import extras.PageSource;

import parser.PlayRequest;

import pay.BuyEpisodeResult;

import app.episode.pay.PayButtonsHolder;
import paybutton.PayButtonsLayout;
import app.episode.pay.PayClickEvent;

import api.RequestCodes;

import app.share.ShareApi;
import app.share.ShareDialogHost;

import app.comic.util2.LoadStateListener;
import app.comic.util2.Logger;
import app.comic.util2.MessageSender;
import app.comic.util2.PageEventListener;
import app.comic.util2.Refreshable;
import app.comic.util2.SpmReporter;

import app.player4.VideoPlayer;

public class PlayerActivity extends ReadBaseActivity implements VideoPlayer.Listener, EpisodeListCallback, DetailView, LoadStateListener, PageEventListener, StatusCallback, PageSource, ShareDialogHost {

	private static final String TAG = Logger.buildTag("PlayerActivity");

	private float savedBrightness;
	private VideoInfoResult.VideoInfo currentDetail;
	private long lastSeekTime;
	private int cartoonId;
	private int chapterIndex;
	private int lastEpisodeId;
	private ShowChangeLayout showChangeLayout;
	private PlayerHandler playerHandler;
	private View controlPanelView;
	private View bottomPanelView;
	private VideoSourceResult videoSource;
	private PlayRequest currentRequest;
	private int playState;
	private PlayerWatcher playerWatcher;
	private String[] urls;
	private int hintResId;
	private EventLog eventLog;
	private ImageView centerPlayIcon;
	private int[] segmentDurations;
	private String hintText;
	private HashMap extras;
	private int[] extraOffsets;
	private int currentIndex;
	private int backupIndex;
	private int pendingFlag;
	private int baseOffset;
	private Refreshable bottomControlsView;
	private int seekTarget;
	private InterstitialAd interstitialAd;
	private AdCardView adView;
	private boolean adShown;
	private int accumulatedTime;
	private ControlBarView commentHelper;
	private boolean isAdLoaded;
	private int currentDuration;
	private int bufferPercent;
	private boolean isLocked;
	private EditText inputEditText;
	private VideoPlayer player;
	private boolean isAutoPlay;
	private TextView tipText;
	private int seekStep;
	private boolean interactEnabled;
	private Animation fadeInAnim;
	private boolean isHoldingSeek;
	private Animation slideInAnim;
	private Animation fadeOutAnim;
	private PayButtonsHolder controller;
	private Animation showAnim;
	private Drawable playDrawable;
	private AudioManager audioManager;
	private Animation hideAnim;
	protected boolean allowRotation;
	private Drawable pauseDrawable;
	protected boolean canResume;
	private boolean favorited;
	protected boolean isInBackground;
	private LinearLayout topFullscreen;
	private int currentSourceIndex = -1;
	private boolean isDragging = false;
	protected int lastEpisodeIndex = -1;
	// Index of a skipped segment whose duration was still unknown
	private int pendingSegmentIndex = -1;
	private int lastSegmentIndex = -1;
	// Target position of a pending forward/backward seek, -1 when none
	private int seekPosition = -1;
	private int gestureStartValue = 0;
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
	private Runnable resetIconTask = new Runnable() {
		public void run() {
			getPlayButton(PlayerActivity.this).setImageResource(R.drawable.player_pause);
			if (getPlaybackCallback(PlayerActivity.this) != null) {
				getPlaybackCallback(PlayerActivity.this).onVideoPrepared();
			}
		}
	};
	private Runnable enableButtonTask = new Runnable() {
		public void run() {
			getNextButton(PlayerActivity.this).setEnabled(isHoldingSeek);
		}
	};
	private ControlListener controlListener = new ControlListener() {};
	private Runnable hideBannerTask = new Runnable() {
		public void run() {
			if (getBannerView(PlayerActivity.this) != null) {
				getBannerView(PlayerActivity.this).hide();
			}
		}
	};
	private View.OnClickListener rewardClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			SpmReporter.reportClick("player_video.menu_reward.0", buildEpisodeArgs(PlayerActivity.this));
			showReward();
		}
	};
	private Runnable adDismissTask = new Runnable() {
		public void run() {
			if (getAdPresenter(PlayerActivity.this) != null) {
				getAdPresenter(PlayerActivity.this).dismiss();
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
	private int gestureMode = 0;
	public boolean isFirstPrepare = true;
	public boolean isFirstResume = true;

	/**
	 * The comment bar is shown in place of the hidden ad card, even when there is no ad card.
	 */
	private void hideAdCard() {
		if (adView != null) {
			adView.setVisibility(View.GONE);
			adView.iconView.setVisibility(View.GONE);
			adView.rippleView.setVisibility(View.GONE);
			adView.titleView.setVisibility(View.GONE);
		}
		if (commentHelper != null) {
			commentHelper.setVisibility(View.VISIBLE);
		}
	}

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

	private void showInterstitialAd() {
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
		player.setDataSource(currentSourceIndex, urls, segmentDurations, currentIndex, extras, extraOffsets,
				accumulatedTime);
		refreshAdState();

		recordEvent(backupIndex >= 0 ? "open_backup" : "open_url", urls[currentIndex]);
	}

	private void loadMenuAndShow(final Bundle extra, final MenuData.MenuDataListener listener) {
		ShareApi.factory.create().getShareInfo(comicId, getCurrentEpisodeId())
				.enqueue(new ShareMenuRetryCallback(this, listener, extra));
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
				player.seekTo(position);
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

		MessageSender.notifyVideoPrepared();
		recordWatchProgress(backupIndex >= 0 ? "open_backup" : "open_url", 1);

		clearPendingRequest();
		int duration = player.getDuration();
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
		// it resumes the progress timer.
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

	private void loadDownloadMenu(final Bundle extra, final MenuData.MenuDataListener listener) {
		ShareApi.factory.create().getShareInfo(comicId, getCurrentEpisodeId())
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
		player.release();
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
		adView.rippleView.startRipple();
		uiHandler.postDelayed(new Runnable() {
			public void run() {
				getAdView(PlayerActivity.this).rippleView.stopRipple();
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
		if (chapterIndex < 0 && currentDetail.episodeCount > 0) {
			VideoInfoResult.VideoInfo.Episode[] episodes = currentDetail.episodes;
			chapterIndex = episodes != null ? episodes[0].id : 0;
		}

		WatchHistoryRepository.refreshEntry(cartoonId);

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

	@Override
	public void showDetailMenu(Bundle extra) {
		MenuSheetDialog.show(getSupportFragmentManager(), "detail_menu_dialog_tag", buildSettingsMenu(extra));
	}

	@Override
	protected Fragment createDialogFragment(String tag) {
		if ("edit_dialog_tag".equals(tag)) {
			String text = inputEditText.getText().toString();
			return PlayerDialogs.createEditDialog(this, getSupportFragmentManager(), text);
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
	protected void onPurchaseResult(BuyEpisodeResult.BuyEpisodeInfo info) {
		super.onPurchaseResult(info);
		// `episode` may be null. In that case the pay buttons are bound but a pay action does
		// nothing.
		final ComicDetailEpisodesResult.Episode episode = EpisodeCache.findByIndex(comicInfo.id, lastEpisodeId);
		if (episode != null) {
			controller.setEpisodeId(episode.id);
		}

		controller.bind(info, new PayButtonsLayout.OnPayActionListener() {
			public void onPayAction(PayClickEvent event) {
				if (episode != null) {
					purchaseWithRequest(episode.id, event);
				}
			}

			public void onStateChanged(boolean select, int count) {
			}
		});

		controller.setBatchListener(new PayButtonsLayout.OnBatchSelectListener() {
			public void onSelected(String id) {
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
					dismissDialog("video_retry_detail_dialog_tag");
					requestEpisodePage(PlayerActivity.this, (getEpisodeId(PlayerActivity.this) + 1));
				}
			});
			view.setCancelClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismissDialog("video_retry_detail_dialog_tag");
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
							buildEpisodeArgs(PlayerActivity.this));
					showPurchaseDialog(2, "source_video_high_definition",
							SpmReporter.buildSpm("player_video.definition_vip.0"));
				}
			});
			view.setCancelClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismissDialog("definition_confirm_dialog_tag");
					resumePlaybackView(PlayerActivity.this);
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

	@Override
	public void showReward() {
		PlayerDialogs.showReward(this, comicId);
	}

	/**
	 * Posts message 22 with the requested page before returning, so the handler learns which
	 * segment is being fetched.
	 */
	@Override
	public String getSegmentUrl(int page) {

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

	@Override
	public void toggleFavorite() {
		// The local flag flips before the favorite store is updated, so `invalidateOptionsMenu`
		// sees the new state.
		boolean newState = !favorited;

		favorited = newState;

		if (newState) {
			FavoriteManager.addFavorite(this, comicInfo);
			ToastUtils.t(getString(com.bravovio.comic.base.res.R.string.favorite_added));

			trackEvent("collect");
		} else {
			FavoriteManager.removeFavorite(comicInfo);
			ToastUtils.t(getString(com.bravovio.comic.base.res.R.string.favorite_removed));
		}

		invalidateOptionsMenu();

		FavoriteSyncTask sync = FavoriteSyncTask.INSTANCE;
		// Marks the change for later syncing rather than syncing here.
		sync.markPendingSync();
		bottomControlsView.refresh();
	}

}
