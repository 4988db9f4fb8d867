/*
 * Drives audiobook episode playback for an Android media session. A nested
 * MediaSessionCompat.Callback turns play, pause, skip, seek and stop commands into calls on a
 * Playback object. This class is also registered as that Playback's callback, so it turns player
 * state changes, completion and errors back into PlaybackStateCompat updates for a
 * PlaybackServiceCallback. An episode is played from a downloaded file when one exists; otherwise
 * it goes through an episode lookup, a purchase flow and a source fetch. Fields shared by both
 * directions hold the current book, the 1-based episode index, the episode count and the extras
 * bundle. Switches, pauses and stops save listening history and play-time totals before the player
 * is reset.
 */
package app.player;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import analytics.EpisodeEvent;
import analytics.ShowContentResultEvent;
import app.account2.UserSession;
import app.analytics.ShareTrackerHub;
import app.audio.PlayTimeTracker;
import app.audio.SoundPlayer;
import app.dormenix.DormeNixSync;
import app.dormenix.EpisodeCache;
import app.dormenix.HistoryDb;
import app.comic.PurchaseFlow;
import app.comic.util2.Logger;
import app.comic.util2.MessageSender;
import app.comic.util2.SpmReporter;
import app.download3.DownloadStore;
import app.home.model.LikeStatusResult;
import audio.history.AudioBookHistory;
import comic.detail.callbacks.DownloadCallbacks;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.sysato.comic.base.audio.helper.R;
import com.sysato.comic.db.download.audio.DownloadAudioBookInfo;
import com.sysato.comic.models.ComicDetailEpisodesResult;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebResponse;

import audiobook.AudioBookBundles;
import payinfo.PayInfoLoader;
import episodes.EpisodeListCallback;

import java.util.ArrayList;

/**
 * Registers itself as the player's callback in the constructor, so the player's events arrive here
 * for the whole life of the object.
 */
public class AudioPlaybackController implements Playback.PlaybackCallback {
    private static final String TAG = Logger.getTag(AudioPlaybackController.class);

    private Playback player;
    private SoundPlayer notificationHelper;

    private PlaybackServiceCallback serviceCallback;
    private MediaSessionCompat.Callback sessionCallback;


    /**
     * Extras of the episode now selected. It is null until the first episode resolves; while null,
     * history saving is skipped and skip commands refuse to run, because the neighbouring bundle
     * is derived from it.
     */
    private Bundle currentBundle;

    /**
     * Set once the saved history position has been applied to the current episode, so later
     * STATE_PLAYING changes don't seek again. resetState clears it.
     */
    private boolean hasHistorySeek;

    /**
     * Lets onCompletion act once per episode. It is cleared by resetState when the next episode
     * starts.
     */
    private boolean completionCalled = false;

    private int episodeId;

    private int cartoonId;

    /**
     * 1-based: hasPreviousEpisode needs a value above 1, and download lookups pass episodeIndex -
     * 1.
     */
    private int episodeIndex;

    private int episodeCount;

    public AudioPlaybackController(PlaybackServiceCallback callback, Playback player) {
        this.serviceCallback = callback;
        this.player = player;
        sessionCallback = new SessionCallback();
        this.player.setCallback(this);
        // This sound is played when the purchase flow takes the branch that stops with NEED_PAY.
        notificationHelper = new SoundPlayer();
        notificationHelper.loadSound(Utils.getApp());
    }


    /**
     * With episodeCount 10, index 9 gives true (episode 10 follows) and index 10 gives false.
     */
    private boolean hasNextEpisode() {
        return episodeCount > episodeIndex;
    }

    private boolean hasPreviousEpisode() {
        return episodeIndex > 1;
    }


    /**
     * Pauses both the book-level and the episode-level timers without ending them.
     */
    private void pauseTimers() {
        PlayTimeTracker.pauseTiming();
        PlayTimeTracker.pauseEpisodeTiming();
    }

    /**
     * Clears the per-episode flags so the next episode can seek to its history once and complete
     * once.
     */
    private void resetState() {
        Logger.debug(TAG, "resetState: ");
        hasHistorySeek = false;
        completionCalled = false;
        player.reset();
    }

    /**
     * Closes episode timing using the position in whole seconds. For example, 90500 ms becomes 90.
     */
    private void saveProgress() {
        long pos = player.getCurrentPosition2();
        PlayTimeTracker.stopEpisodeTiming(cartoonId, episodeId, (int) (pos / 1000));
    }

    private void recordStop() {
        PlayTimeTracker.stopTiming(cartoonId);
    }


    /**
     * Writes history only when an episode bundle exists, and starts a sync only for a signed-in
     * user.
     */
    private void addAudioBookHistory() {
        long pos = player.getCurrentPosition2();
        Logger.debug(TAG, "addAudioBookHistory: position = " + pos);
        if (currentBundle != null) {
            AudioBookBundles.saveHistory(Utils.getApp(), currentBundle, pos);
            if (UserSession.hasAccessToken()) {
                DormeNixSync.startSync();
            }
        }
    }

    class SessionCallback extends MediaSessionCompat.Callback {


        /**
         * Custom actions are only logged.
         */
        @Override
        public void onCustomAction(String action, Bundle extras) {
            Logger.debug(TAG, "onCustomAction: action = " + action);
        }

        /**
         * Timers and history are updated before pausing, so the stored position is the one at the
         * moment of the request.
         */
        @Override
        public void onPause() {
            Logger.debug(TAG, "onPause: state = " + player.getState());
            pauseTimers();

            Logger.debug("MusicProvider", "onPause");
            addAudioBookHistory();
            handlePauseRequest();
        }

        @Override
        public void onPlay() {
            Logger.debug(TAG, "onPlay: ");
            // Resumes the player's current source. handlePlayRequest ignores an empty source.
            handlePlayRequest(player.getCurrentSource());
        }


        /**
         * mediaId is only logged; the episode is chosen entirely from the extras.
         */
        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            final int newIndex = AudioBookBundles.getEpisodeIndex(extras);
            final int bookId = AudioBookBundles.getCartoonId(extras);
            final boolean isForce = AudioBookBundles.isForceRefresh(extras);

            Logger.debug(TAG, "onPlayFromMediaId: mediaId = " + mediaId +
                    " index = " + newIndex + " mCurIndex = " + episodeIndex + " forceRefresh = " + isForce
                    + " isPlaying = " + player.isPlaying());

            // The same book and index without a force-refresh flag is ignored, so a repeated
            // request doesn't restart the episode.
            if (!isForce && episodeIndex == newIndex && cartoonId == bookId) {
                return;
            }

            // Captured before handleStopRequest can change the player state.
            final boolean wasPlaying = player.isPlaying();
            if (currentBundle != null && wasPlaying) {
                Logger.debug("MusicProvider", "存储上一个播放曲目的历史记录");
                addAudioBookHistory();
                // Within the same book only the timers pause. A different book closes episode
                // timing, ends book timing and stops the player with no error.
                if (cartoonId == bookId) {
                    pauseTimers();
                } else {
                    saveProgress();
                    recordStop();
                    handleStopRequest(PlaybackError.NONE);
                }
            }

            // This makes saveProgress run exactly once per switch when a bundle exists: the
            // different-book case while playing already ran it above.
            if (currentBundle != null) {
                if (cartoonId == bookId || !wasPlaying) {
                    saveProgress();
                }
            }

            resetState();


            // The fields must be updated before the lookup, because the download check and
            // requestEpisodes read cartoonId and episodeIndex.
            episodeIndex = newIndex;
            cartoonId = bookId;
            episodeCount = AudioBookBundles.getEpisodeCount(extras);

            // play the local file if the episode has been downloaded, else load it from the server
            if (DownloadStore.getAudioStatus(cartoonId, episodeIndex - 1) == 2) {
                // The download store takes a 0-based chapter. A record without a file path falls
                // back to the server path.
                final DownloadAudioBookInfo info = DownloadStore.findAudioBookByChapter(cartoonId, episodeIndex - 1);
                if (info == null
                        || TextUtils.isEmpty(info.filePath)) {
                    requestEpisodes(episodeIndex, extras);
                } else {
                    // The bundle built from the downloaded info is published before playback
                    // starts.
                    currentBundle = AudioBookBundles.buildBundle(extras, info);
                    serviceCallback.onExtrasChanged(currentBundle);
                    handlePlayRequest(info.filePath);
                }

            } else {
                requestEpisodes(episodeIndex, extras);
            }
        }


        /**
         * Reports STATE_BUFFERING first so the controls show loading. It then loads one episode at
         * index, runs the purchase flow, and plays the fetched source or stops with an error.
         */
        private void requestEpisodes(final int index, final Bundle bundle) {
            PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder()
                    .setActions(computeActions())
                    .setState(PlaybackStateCompat.STATE_BUFFERING, 0, 1.0f, SystemClock.elapsedRealtime());
            serviceCallback.onPlaybackStateChanged(builder.build());
            // A length of 1 requests only the episode at index. An empty result is handled as a
            // load error.
            EpisodeCache.loadRange(cartoonId, episodeCount, index, 1, new EpisodeListCallback() {
                @Override
                public void onEpisodesLoaded(int from, int length, ArrayList<ComicDetailEpisodesResult.Episode> result) {
                    if (result.size() > 0) {
                        ComicDetailEpisodesResult.Episode episode = result.get(0);
                        // Stored before purchase, so saveProgress and error reports use this
                        // episode's id.
                        episodeId = episode.id;
                        PurchaseFlow.buy(Utils.getApp(), cartoonId, episode, null, new DownloadCallbacks() {
                            @Override
                            public void attachCallback(EpisodeEvent event) {
                                EpisodeCache.findById(cartoonId, episode.id);
                                Bundle bundle1 = AudioBookBundles.buildEpisodeBundle(bundle, episode);
                                currentBundle = bundle1;
                                serviceCallback.onExtrasChanged(bundle1);
                                notificationHelper.playSound();

                                saveProgress();
                                handleStopRequest(PlaybackError.NEED_PAY);
                                Logger.debug("MusicProvider", "showPayInfoView");
                                addAudioBookHistory();
                            }

                            @Override
                            public void detachCallback(ShowContentResultEvent event) {
                                // Event types 1 and 2 show the event message as a toast. Every
                                // type then goes on to rebuild the bundle and fetch the source.
                                switch (event.type) {
                                    case 1:
                                    case 2:
                                        ToastUtils.showShort(event.message);
                                }
                                ComicDetailEpisodesResult.Episode it1 = EpisodeCache.findById(cartoonId, episode.id);
                                Bundle bundle1 = AudioBookBundles.buildEpisodeBundle(bundle, it1);
                                currentBundle = bundle1;
                                serviceCallback.onExtrasChanged(bundle1);
                                PayInfoLoader.load(episode.id, new ResponseCallback() {
                                    @Override
                                    public void onResponse(WebResponse response) {
                                        // A successful result's data string is played as the
                                        // source. An unsuccessful result does nothing. A null
                                        // response or null data goes to onEpisodesError.
                                        if (response != null && response.data != null) {
                                            LikeStatusResult likeStatusResult = (LikeStatusResult) response.data;
                                            if (likeStatusResult.isSuccess()) {
                                                String source = likeStatusResult.data;
                                                Logger.debug(TAG, "onDataLoadFinished: source = " + source);
                                                handlePlayRequest(source);
                                                MessageSender.sendEvent235();
                                            }
                                        } else {
                                            onEpisodesError(from, length);
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        onEpisodesError(from, length);
                    }
                }

                // Saves progress and history, publishes an error state with ERROR_LOAD_EPISODES,
                // then resets the player.
                @Override
                public void onEpisodesError(int from, int length) {
                    Logger.debug(TAG, "onLoadFail: start = " + from + " | length = " + length);
                    saveProgress();
                    Logger.debug("MusicProvider", "错误分集信息失败");
                    addAudioBookHistory();
                    handleStopRequest(PlaybackError.ERROR_LOAD_EPISODES);
                    player.reset();
                }
            });

        }

        @Override
        public void onSeekTo(long pos) {
            Logger.debug(TAG, "onSeekTo: pos = " + pos);
            // Seeks directly; no timers or history are touched.
            player.seekTo(pos);
        }

        @Override
        public void onSkipToNext() {
            Logger.debug(TAG, "onSkipToNext: ");
            // Recorded as a non-fatal Crashlytics exception instead of skipping blindly.
            if (currentBundle == null) {
                FirebaseCrashlytics.getInstance().recordException(new RuntimeException("onSkipToNext mCurrentBundle = null"));
                return;
            }


            if (hasNextEpisode()) {
                int nextIndex = episodeIndex + 1;
                // Clears a flag on the current bundle before copying it for the next index. It
                // then re-enters onPlayFromMediaId, where the changed index gets past the
                // same-episode early return.
                AudioBookBundles.updateBundleFlag(currentBundle, false);
                Bundle bundle = AudioBookBundles.buildBundleForIndex(nextIndex, currentBundle);
                onPlayFromMediaId("TEMP_MEDIA_ID", bundle);
            } else {
                ToastUtils.showShort(Utils.getApp().getString(R.string.no_next_episode));
            }
        }

        @Override
        public void onSkipToPrevious() {
            Logger.debug(TAG, "onSkipToPrevious: ");
            if (currentBundle == null) {
                FirebaseCrashlytics.getInstance().recordException(new RuntimeException("onSkipToPrevious mCurrentBundle = null"));
                return;
            }
            if (hasPreviousEpisode()) {
                int preIndex = episodeIndex - 1;
                // Same path as onSkipToNext, but for episodeIndex - 1. It is only reached when the
                // index is above 1.
                AudioBookBundles.updateBundleFlag(currentBundle, false);
                Bundle bundle = AudioBookBundles.buildBundleForIndex(preIndex, currentBundle);
                onPlayFromMediaId("TEMP_MEDIA_ID", bundle);
            } else {
                ToastUtils.showShort(Utils.getApp().getString(R.string.no_previous_episode));
            }
        }

        /**
         * A full stop: both timers are closed and history is saved. A null error keeps the
         * published state out of STATE_ERROR.
         */
        @Override
        public void onStop() {
            super.onStop();
            Logger.debug(TAG, "onStop: state = " + player.getState());
            saveProgress();
            recordStop();


            Logger.debug("MusicProvider", "onStop");
            addAudioBookHistory();
            handleStopRequest(null);

        }

    }

    /**
     * The two action sets differ only in PAUSE versus PLAY, so the controls offer pause while
     * playing and play otherwise.
     */
    private long computeActions() {
        if (player.isPlaying()) {
            return PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID |
                    PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                    PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_PAUSE;
        }
        return PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID |
                PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_PLAY;

    }

    /**
     * A null or empty source is ignored entirely. Timers start only when not already running, so a
     * resume doesn't start them a second time.
     */
    public void handlePlayRequest(String source) {
        Logger.debug(TAG, "handlePlayRequest: mState=" + player.getState());
        if (!TextUtils.isEmpty(source)) {
            serviceCallback.onPlayPreparing();
            serviceCallback.onPlayStarted();
            player.play(source);
            if (!PlayTimeTracker.isTiming()) {
                PlayTimeTracker.startTiming();
            }
            if (!PlayTimeTracker.isEpisodeTiming()) {
                PlayTimeTracker.startEpisodeTiming();
            }
        }
    }

    /**
     * For SERVICE_DESTROY it saves progress and history itself; other callers do their own saving
     * first. It then stops the player, notifies the service, publishes the state (STATE_ERROR when
     * error is non-null) and sends an event.
     */
    public void handleStopRequest(PlaybackError error) {
        if (error != null && PlaybackError.SERVICE_DESTROY.getCode() == (error.getCode())) {
            saveProgress();
            recordStop();
            Logger.debug("MusicProvider", "PlaybackErrorEnum.SERVICE_DESTROY");
            addAudioBookHistory();
        }

        Logger.debug(TAG, "handleStopRequest: mState = " + player.getState() + " error = " + error);

        player.stop(true);
        serviceCallback.onPlayStopped();
        updatePlaybackState(error);
        MessageSender.sendEvent220();
    }

    /**
     * Frees only the sound player; the Playback object is not released here.
     */
    public void release() {
        notificationHelper.release();
    }

    public void updatePlaybackState(PlaybackError error) {
        Logger.debug(TAG, "updatePlaybackState: mState = " + player.getState());

        // Stays -1 when the player is not connected.
        long position = -1L;

        if (player != null && player.isConnected()) {
            position = player.getCurrentPosition2();
        }

        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder().setActions(computeActions());

        int state = player.getState();
        // An error replaces the player's own state with STATE_ERROR and pauses the timers.
        if (error != null) {
            stateBuilder.setErrorMessage(error.getCode(), error.getMessage());
            pauseTimers();
            state = PlaybackStateCompat.STATE_ERROR;
        }

        stateBuilder.setState(state, position, 1.0f, SystemClock.elapsedRealtime());

        serviceCallback.onPlaybackStateChanged(stateBuilder.build());
        // A PLAYING or PAUSED state repeats onPlayStarted, so the service treats a paused episode
        // as started too.
        if (state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_PAUSED) {
            serviceCallback.onPlayStarted();
        }

    }

    /**
     * Publishes each player state. On the first STATE_PLAYING of an episode, it looks up cached
     * history for the book.
     */
    @Override
    public void onStateChanged(int state) {
        Logger.debug(TAG, "onPlaybackStatusChanged: state = " + state + "isHasHistorySeek: " + hasHistorySeek + "| mCurrentBundle: " + currentBundle);
        if (state == PlaybackStateCompat.STATE_ERROR) {// 播放错误
            updatePlaybackState(
                    PlaybackError.ERROR_PLAYING);
        } else {
            updatePlaybackState(null);
        }

        if (state == PlaybackStateCompat.STATE_PLAYING && !hasHistorySeek) {
            int bookId = AudioBookBundles.getCartoonId(currentBundle);
            AudioBookHistory audioBookHistoryEntry = HistoryDb.getCachedEntry(bookId);
            if (audioBookHistoryEntry != null) {
                Logger.debug(TAG, "onPlaybackStatusChanged: audioBookHistory.episode_index = "
                        + audioBookHistoryEntry.episodeIndex + " | mCurIndex = " + episodeIndex);
                // For example, a history entry for this book at index 3 with position 120000,
                // while index 3 plays, seeks to 120000 ms.
                if (audioBookHistoryEntry.episodeIndex == episodeIndex
                        && audioBookHistoryEntry.historyId == bookId) {
                    // Set before the position check, so a zero position still ends the lookup for
                    // this episode.
                    hasHistorySeek = true;
                    // 只有当保存的历史记录与当前的进度相等时（曲目相同），才更新进度
                    long position = audioBookHistoryEntry.position;
                    if (position > 0) {
                        player.seekTo(position);
                    }
                }
            }
        }
    }

    /**
     * Advances through the session callback's onSkipToNext when another episode exists. After the
     * last episode it shows a toast, saves everything and stops with NO_NEXT.
     */
    @Override
    public void onCompletion() {
        Logger.debug(TAG, "onCompletion: isCompletionCalled = " + completionCalled);
        if (completionCalled) {
            return;
        }
        completionCalled = true;
        if (hasNextEpisode()) {
            getSessionCallback().onSkipToNext();
        } else {
            ToastUtils.showShort(Utils.getApp().getString(R.string.no_next_episode));
            saveProgress();
            recordStop();
            Logger.debug("MusicProvider", "onCompletion");
            addAudioBookHistory();
            handleStopRequest(PlaybackError.NO_NEXT);
        }
    }

    /**
     * Publishes an ERROR_PLAYING state. It reports the book id, episode id and message to two
     * analytics channels without stopping or resetting the player.
     */
    @Override
    public void onError(String error) {
        Logger.debug(TAG, "onError: " + error);
        updatePlaybackState(
                PlaybackError.ERROR_PLAYING);
        Bundle arguments = new Bundle();
        arguments.putInt("cartoon_id", cartoonId);
        arguments.putInt("episode_id", episodeId);
        arguments.putString("error_message", error);
        SpmReporter.reportEvent("player_audio.play_error.0", arguments);
        ShareTrackerHub.trackSoundFictionPlayError(Utils.getApp(), cartoonId, episodeId, error);
    }

    /**
     * Metadata from the player passes straight to the service.
     */
    @Override
    public void onMetadataChanged(MediaMetadataCompat metadata) {
        serviceCallback.onMetadataChanged(metadata);
    }


    /**
     * Returns the single SessionCallback built in the constructor; onCompletion uses this same
     * instance.
     */
    public MediaSessionCompat.Callback getSessionCallback() {
        return sessionCallback;
    }


    /**
     * Pauses only when playing, so a pause request on an idle player does nothing.
     */
    public void handlePauseRequest() {
        Logger.debug(TAG, "handlePauseRequest: mState = " + player.getState() + " | isPlaying = " + player.isPlaying());
        if (player.isPlaying()) {
            player.pause();
        }
    }


    /**
     * Receives everything this controller publishes. handlePlayRequest calls onPlayPreparing and
     * then onPlayStarted before the player starts; handleStopRequest calls onPlayStopped before
     * the new state.
     */
    public interface PlaybackServiceCallback {

        void onPlaybackStateChanged(PlaybackStateCompat playbackState);

        void onExtrasChanged(Bundle bundle);

        void onMetadataChanged(MediaMetadataCompat metaData);

        void onPlayPreparing();

        void onPlayStarted();

        void onPlayStopped();

    }


}
