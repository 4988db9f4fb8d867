/*
 * Hosts an ExoPlayer video player for one comic episode, with a danmaku overlay run by
 * DanmuPresenter. newInstance stores the episode, controller view and callback. onCreate builds
 * the HTTP-backed data source factory, track selector, listeners and player, and onViewCreated
 * binds the view and starts loading. Media sources are chosen from the video type or URL path and
 * may be merged with a VTT subtitle. Playback errors fall back to a backup URL before the callback
 * is offered a retry, and player events are mirrored into PlayerTraceManager events, the danmaku
 * presenter and PlayerCallback.
 */
package app.player3

import android.content.Context
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.util.TypedValue.COMPLEX_UNIT_SP
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MergingMediaSource
import com.google.android.exoplayer2.source.SingleSampleMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.ui.CaptionStyleCompat
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.MappingTrackSelector
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.util.EventLogger
import com.google.android.exoplayer2.util.MimeTypes
import com.google.android.exoplayer2.util.Util
import com.sysato.comic.models.ComicDetailEpisodesResult

import java.util.Locale
import java.util.concurrent.TimeUnit

import app.danmu.DanmuPresenter
import app.player.model.DanMuRenderItem
import app.session.UserApi
import app.context.AppContext
import app.font.LanguageInterceptor
import app.network.NetworkUtils
import app.network2.NetworkChangeReceiver
import player.overlay.PlayerControls
import app.analytics.AnalyticsTracker
import okhttp3.OkHttpClient
import logging.PlayerLogger
import danmufilter.DanMuTextFilter
import databinding.PlayerBinding
import databinding.PlayerViewBinding

import media.ake.base.player.R
import media.ake.base.player.danmu.DanMuItem
import media.ake.base.player.trace.DefaultPlayEvent
import media.ake.base.player.trace.PlayErrorEvent
import media.ake.base.player.trace.PlayerTraceManager
import media.ake.base.player.trace.monitor.PlayerMonitor

/**
 * Implements VideoPlayer by delegating playback calls to the SimpleExoPlayer and danmaku calls to
 * the DanmuPresenter. Either may be null: getters then return 0 or false and setters do nothing.
 */
class PlayerFragment() : Fragment(), VideoPlayer {


    private var callback: PlayerCallback? = null

    /**
     * Each position argument passed here is read from the player's currentPosition at the moment
     * of the event, or 0 when no player exists.
     */
    interface PlayerCallback {
        fun onFirstFrame(timeUs: Long)
        fun onPlayerStateChanged2(playWhenReady: Boolean, playbackState: Int, timeUs: Long)
        fun onPauseRequested()
        fun onSeekStarted2()
        fun onReady()
        /**
         * Receives the ExoPlaybackException type and a lambda that reloads the chapter through the
         * view model at the current position.
         */
        fun onError(errorCode: Int, onRetry: () -> Unit)

        fun onIsPlayingChanged(isPlaying: Boolean)
    }

    private var _binding: PlayerBinding? = null
    /**
     * Created in onCreate, then released and nulled in onDestroy. Every use goes through a safe
     * call, so calls outside that window do nothing.
     */
    private var player: SimpleExoPlayer? = null
    /**
     * Set in onCreate before dataSourceFactory is built, because building that factory evaluates
     * the lazy HTTP client, which reads this monitor.
     */
    private var playerMonitor: PlayerMonitor? = null
    private val viewModelLazy = lazy {
        ViewModelProvider(this).get(PlayerViewModel::class.java)
    }

    /**
     * Read and write timeouts come from the user's player config when one exists. The monitor is
     * attached as an event listener only when videoPlayerErrorVerboseLog equals 1 and a monitor
     * already exists. LanguageInterceptor is added in every case.
     */
    private val mediaSourceFactoryLazy = lazy {
        OkHttpClient.Builder().apply {
            UserApi.getUserInfoSync()?.let { config ->
                config.player?.let { network ->
                    readTimeout(network.playerRequestReadTimeoutMs, TimeUnit.MILLISECONDS)
                    writeTimeout(network.playerRequestWriteTimeoutMs, TimeUnit.MILLISECONDS)
                    if (network.videoPlayerErrorVerboseLog == 1) {
                        playerMonitor?.let { monitor ->
                            eventListener(monitor)
                        }
                    }
                }
            }
            addInterceptor(LanguageInterceptor.instance)
        }.build()
    }

    private var controller: DanmuPresenter? = null
    /**
     * Holds the last value from onHiddenChanged. While true, onPause and onResume leave playback
     * alone.
     */
    private var hidden = false

    private lateinit var dataSourceFactory: DataSource.Factory
    private lateinit var trackSelector: MappingTrackSelector
    private lateinit var analyticsListener: AnalyticsListener
    private lateinit var playerEventListener: Player.EventListener
    private lateinit var playerTraceManager: PlayerTraceManager

    private var episodeId: String? = null
    private var episode: ComicDetailEpisodesResult.VideoInfo? = null
    private var chapter: ComicDetailEpisodesResult.Episode? = null
    private var playerControlView: PlayerControlView? = null
    private val binding get() = _binding!!
    /**
     * Calls bind on each access, so each read yields a new binding object over the same view.
     */
    private val bindingV get() = PlayerViewBinding.bind(binding.playerView)
    private val viewModel get() = viewModelLazy.value
    private val mediaSourceFactory get() = mediaSourceFactoryLazy.value

    /**
     * Reports a synthetic STATE_ENDED once the position passes a known duration. The range check
     * means 1 <= duration < position, so a duration of 60000 with a position of 60010 triggers it.
     * An unset duration (negative) or 0 never does.
     */
    private val progressListener =
        PlayerControlView.ProgressUpdateListener { position, bufferedPosition ->
            player?.let {
                val duration = it.duration
                if (duration in 1 until position) {
                    playerEventListener.onPlayerStateChanged(it.playWhenReady, Player.STATE_ENDED)
                }
            }
        }

    private val networkChangeReceiver = object : NetworkChangeReceiver() {
        override fun onNetworkChanged(networkType: Int) {
            // Only network type 1 triggers the toast, which still appears at most once per
            // process.
            if (networkType == 1) {
                showToast()
            }
        }
    }

    /**
     * Reattaches the custom controller and styles subtitles as white text at a fixed 20sp. It then
     * keeps the screen on and sets playWhenReady, so playback continues once the player is ready.
     */
    private fun resumePlayback() {
        binding.playerView.setCustomController(playerControlView)
        binding.playerView.subtitleView?.setStyle(CaptionStyleCompat(Color.WHITE, 0, 0, 1, -7829368, null))
        binding.playerView.subtitleView?.setFixedTextSize(COMPLEX_UNIT_SP, 20f)
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        player?.playWhenReady = true
    }

    /**
     * Skipped while hidden, because onHiddenChanged already handles pausing and resuming in that
     * state.
     */
    private fun resumeIfVisible() {
        if (hidden) {
            return
        }
        resumePlayback()
    }

    /**
     * Builds a source, loads it at the start position, prepares the player and tells the callback
     * it is ready. A null video is ignored. When no source can be built, a remote error goes
     * through playerEventListener, which may switch to a backup URL.
     */
    private fun startPlayback(playUrl: ComicDetailEpisodesResult.VideoInfo?, startPosition: Long) {
        if (playUrl == null) {
            return
        }

        val source = createMediaSource2(playUrl) ?: run {
            playerEventListener.onPlayerError(
                ExoPlaybackException.createForRemote(
                    "playerInfo first url is null"
                )
            )
            return
        }

        Log.e("TAG", "startPosition = $startPosition")
        // Non-positive positions start from the beginning: -500 becomes 0, while 12000 stays
        // 12000.
        val startPos = if (startPosition <= 0) {
            0L
        } else {
            startPosition
        }
        // setMediaSource replaces whatever was loaded before, which is how a backup URL takes over
        // after an error.
        player?.setMediaSource(source, startPos)

        player?.prepare()

        callback?.onReady()
    }

    /**
     * Wraps a single WebVTT file as a side-loaded subtitle track. It is tagged with the device's
     * default language and flagged as the default selection, and C.TIME_UNSET leaves its duration
     * unknown.
     */
    private fun createSubtitleSource(subtitleUri: Uri): MediaSource {
        return SingleSampleMediaSource.Factory(dataSourceFactory).createMediaSource(
            MediaItem.Subtitle(
                subtitleUri, MimeTypes.TEXT_VTT, Locale.getDefault().language,
                C.SELECTION_FLAG_DEFAULT
            ), C.TIME_UNSET
        )
    }

    /**
     * With a subtitle URL, video and subtitle are merged into one playable source. If no video
     * source can be built, the subtitle is dropped and null is returned.
     */
    private fun createMediaSource2(video: ComicDetailEpisodesResult.VideoInfo): MediaSource? {
        val source = if (!video.subtitleUrl.isNullOrEmpty()) {
            val videoSource = createSourceForType(video.videoType, Uri.parse(video.playUrl))

            val subtitle = createSubtitleSource(Uri.parse(video.subtitleUrl))
            if (videoSource != null) {
                MergingMediaSource(videoSource, subtitle)
            } else {
                null
            }
        } else {
            createSourceForType(video.videoType, Uri.parse(video.playUrl))
        }
        return source
    }

    /**
     * A videoType of "hls" or "dash" picks that factory directly. Any other value, including null,
     * falls back to guessing from the URL path. Chunkless preparation lets HLS build its tracks
     * from the playlist without first loading media chunks.
     */
    private fun createSourceForType(type: String?, playUrl: Uri): MediaSource? {
        val source: MediaSource? = if (type == "hls") {
            HlsMediaSource.Factory(dataSourceFactory)
                .setAllowChunklessPreparation(true)
                .createMediaSource(MediaItem.fromUri(playUrl))
        } else if (type == "dash") {
            DashMediaSource.Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(playUrl))
        } else {
            createSourceForUri(playUrl)
        }
        return source
    }

    /**
     * Infers the format from the path: a path ending in .mpd gives DASH, one ending in .m3u8 gives
     * HLS, and anything else goes to the default factory. A URI with no path leaves the result
     * null.
     */
    private fun createSourceForUri(playUrl: Uri): MediaSource? {
        var source: MediaSource? = null
        playUrl.path?.let { path ->
            val type = Util.inferContentType(path)
            source = when (type) {
                C.TYPE_DASH -> {
                    DashMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(playUrl))
                }
                C.TYPE_HLS -> {
                    HlsMediaSource.Factory(dataSourceFactory)
                        .setAllowChunklessPreparation(true)
                        .createMediaSource(MediaItem.fromUri(playUrl))
                }
                else -> {
                    DefaultMediaSourceFactory(dataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(playUrl))
                }
            }
        }

        return source
    }


    /**
     * Brings the danmaku back in step with playWhenReady after buffering, which had paused it.
     */
    private fun updatePlayButton() {
        if (player?.playWhenReady == true) {
            controller?.resume()
        } else {
            controller?.pause()
        }
    }

    companion object {
        fun newInstance(
            episodeId: String?,
            episode: ComicDetailEpisodesResult.Episode?,
            playerControlView: PlayerControlView?,
            callback: PlayerCallback?
        ): PlayerFragment {
            // The VideoInfo of the episode becomes the playback target, while the episode itself
            // is kept as chapter and supplies the ids used for progress, traces and danmaku.
            return PlayerFragment().apply {
                this.episodeId = episodeId
                this.chapter = episode
                this.episode = episode?.videoInfo
                this.playerControlView = playerControlView
                this.callback = callback
            }
        }

        /**
         * Lives in the companion object, so it is shared by every instance of the fragment.
         */
        private var toastShown = false
    }

    /**
     * Called from both the network receiver and first-frame rendering off Wi-Fi. After the first
     * call it does nothing.
     */
    private fun showToast() {
        if (!toastShown) {
            toastShown = true
            Toast.makeText(context, R.string.mobile_network_tip, Toast.LENGTH_LONG).show()
        }
    }

    override fun getCurrentPosition(): Long {
        return player?.currentPosition ?: 0L
    }


    /**
     * Only resets danmaku transparency; playback is not touched.
     */
    override fun hide() {
        controller?.resetTransparency()
    }

    override fun setDanmakuEnabled(enabled: Boolean) {
        controller?.setVisible(enabled)
    }

    /**
     * Returns false while no presenter exists, which is the case until loadEpisode has created
     * one.
     */
    override fun sendDanmu(item: DanMuTextFilter): Boolean {
        return controller?.addFilter(item) ?: false
    }

    override fun getDuration() = player?.duration ?: 0L


    override fun setResizeMode(resizeMode: Int) {
        binding.playerView.resizeMode = resizeMode
    }

    override fun isPlaying(): Boolean {
        return player?.isPlaying ?: false
    }

    /**
     * Muting resets transparency and hides the danmaku layer, and unmuting shows it. Player volume
     * is handled separately by setVolumeMuted.
     */
    override fun setMuted(muted: Boolean) {
        val controller = controller ?: return
        if (muted) {
            hide()
            controller.hide()
        } else {
            controller.show()
        }
    }

    /**
     * Moves the progress listener from the old controller to the new one. It detaches and
     * reattaches the player so the view binds the new controller. Must run while the view exists,
     * since binding throws when _binding is null.
     */
    fun setControllerView(view: PlayerControlView?) {
        if (playerControlView != null) {
            // 移除未使用的观察者
            binding.playerView.player = null
            playerControlView?.setProgressUpdateListener(null)
        }
        playerControlView = view
        view?.setProgressUpdateListener(progressListener)
        // 更新播放器视图
        binding.playerView.setCustomController(playerControlView)
        binding.playerView.player = player
    }

    override fun getSelectedDanmu(): DanMuRenderItem? {
        return controller?.getSelectedItem()
    }

    /**
     * Clears keep-screen-on, pauses, and saves progress under the episode and chapter ids. The
     * trace is uploaded with the duration only while the app has activities.
     */
    private fun pausePlayback() {
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        player?.playWhenReady = false
        viewModel.saveProgress(
            episodeId,
            chapter?.id?.toString(),
            player?.currentPosition ?: 0
        )
        if (AppContext.hasActivities()) {
            playerTraceManager.upload(player?.duration ?: 0L)
        }
    }

    private fun pauseIfVisible() {
        if (hidden) {
            return
        }

        pausePlayback()
    }

    /**
     * Remove-then-add keeps each listener registered at most once. On the first attach the player
     * is still null, so these calls do nothing and onCreate subscribes the listeners instead. The
     * receiver registered here is unregistered in onDetach.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        player?.removeAnalyticsListener(analyticsListener)
        player?.addAnalyticsListener(analyticsListener)
        player?.removeListener(playerEventListener)
        player?.addListener(playerEventListener)

        // From API 33 the overload that takes an export flag is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity?.registerReceiver(
                networkChangeReceiver,
                IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION),
                Context.RECEIVER_EXPORTED
            )
        } else {
            activity?.registerReceiver(
                networkChangeReceiver,
                IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            )
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        controller?.onConfigurationChanged(newConfig)
    }

    /**
     * Order matters: the monitor comes before the data source factory, the track selector before
     * the EventLogger and player, and both listeners before the player subscribes to them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (playerMonitor == null) {
            playerMonitor = PlayerMonitor(episodeId, chapter?.id?.toString())
        } else {
            playerMonitor?.update(episodeId, chapter?.id?.toString())
        }
        dataSourceFactory = PlayerFactory.createDataSourceFactory(requireContext(), mediaSourceFactory)
        trackSelector =
            DefaultTrackSelector(requireContext(), AdaptiveTrackSelection.Factory()).apply {
                val parameter =
                    DefaultTrackSelector.ParametersBuilder(requireContext()).build()
                parameters = parameter
            }
        playerTraceManager = PlayerTraceManager(episodeId, chapter?.id?.toString())

        // Same past-the-end check as progressListener, installed on the controller passed to
        // newInstance.
        playerControlView?.setProgressUpdateListener { position, bufferedPosition ->
            player?.let {
                val duration = it.duration
                if (duration in 1 until position) {
                    playerEventListener.onPlayerStateChanged(it.playWhenReady, Player.STATE_ENDED)
                }
            }
        }

        analyticsListener = object : EventLogger(trackSelector) {
            // Limits onFirstFrame and the event_play_start trace to the first rendered-first-frame
            // report this listener receives.
            private var firstFrameRendered: Boolean = false

            override fun onSeekStarted(eventTime: AnalyticsListener.EventTime) {
                super.onSeekStarted(eventTime)
                val pos = player?.currentPosition ?: 0
                playerTraceManager.addEvent(DefaultPlayEvent.create("event_seek_start", pos))
                callback?.onSeekStarted2()
            }


            override fun onRenderedFirstFrame(
                eventTime: AnalyticsListener.EventTime,
                output: Any,
                renderTimeMs: Long
            ) {
                super.onRenderedFirstFrame(eventTime, output, renderTimeMs)
                // Evaluated on every first-frame report, so the warning can still fire after a
                // later surface change, subject to the once-per-process flag.
                if (!NetworkUtils.isWifiConnected()) {
                    showToast()
                }
                if (!firstFrameRendered) {
                    firstFrameRendered = true
                    callback?.onFirstFrame(player?.currentPosition ?: 0)
                    playerTraceManager.addEvent(
                        DefaultPlayEvent.create(
                            "event_play_start",
                            player?.currentPosition ?: 0
                        )
                    )
                }
            }

            // A discontinuity closes a seek in the trace and moves the danmaku timeline to the new
            // position.
            override fun onPositionDiscontinuity(
                eventTime: AnalyticsListener.EventTime,
                reason: Int
            ) {
                super.onPositionDiscontinuity(eventTime, reason)
                val position = player?.currentPosition ?: 0
                playerTraceManager.addEvent(DefaultPlayEvent.create("event_seek_end", position))
                controller?.seek(position)
            }


        }
        playerEventListener = object : Player.EventListener {
            // Set on entering buffering and cleared on the next READY, so event_buffering_end is
            // paired with a start.
            private var buffering = false
            // Set on the first STATE_ENDED so that repeated end reports, including the synthetic
            // ones from the progress listeners, are handled once. It is cleared whenever isPlaying
            // changes.
            private var ended = false

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                PlayerLogger.log("onPlayStatusChanged $playWhenReady $playbackState")
                // Once playing and ready, the danmaku is given a provider that reads the player's
                // current position.
                if (playWhenReady && playbackState == Player.STATE_READY) {
                    controller?.setPosProvider {
                        player?.currentPosition ?: 0
                    }
                }
                if (playbackState == Player.STATE_BUFFERING) {
                    // Buffering after the end is ignored, and the early return also skips the
                    // callback.
                    if (ended) {
                        return
                    }
                    buffering = true
                    controller?.pause()
                    playerTraceManager.addEvent(
                        DefaultPlayEvent.create(
                            "event_buffering_start",
                            player?.currentPosition ?: 0
                        )
                    )
                }
                if (playbackState == Player.STATE_READY) {
                    if (buffering) {
                        buffering = false
                        updatePlayButton()
                        playerTraceManager.addEvent(
                            DefaultPlayEvent.create(
                                "event_buffering_end",
                                player?.currentPosition ?: 0
                            )
                        )
                    }
                }
                if (playbackState == Player.STATE_ENDED) {
                    // A repeated end returns here, so the callback hears only the first one.
                    if (ended) {
                        return
                    }
                    ended = true


                    playerTraceManager.addEvent(
                        DefaultPlayEvent.create(
                            "event_play_end",
                            player?.currentPosition ?: 0
                        )
                    )
                    // Rewinds to the start after recording the end.
                    player?.seekTo(0)

                }
                callback?.onPlayerStateChanged2(
                    playWhenReady,
                    playbackState,
                    player?.currentPosition ?: 0
                )
            }

            // Records the error, then tries a backup chosen by AnalyticsTracker.pickOne from the
            // episode's backup list, resuming at the current position. Without a backup, the
            // callback gets the error type and a retry lambda.
            override fun onPlayerError(error: ExoPlaybackException) {
                PlayerLogger.log("onPlayerError ${error.type}")
                playerTraceManager.addEvent(
                    PlayErrorEvent.create(
                        player?.currentPosition ?: 0,
                        error.type,
                        error.message
                    )
                )
                val backup =
                    episode?.backupList?.let {
                        AnalyticsTracker.pickOne(
                            it
                        )
                    }

                if (backup == null) {
                    callback?.onError(error.type) {
                        viewModelRetry()
                    }
                } else {
                    startPlayback(backup, getCurrentPosition())
                }

            }

            override fun onIsPlayingChanged(isPlaying: Boolean) {
                PlayerLogger.log("onIsPlayingChanged $isPlaying")
                // Resetting this lets a later end be handled again after playback restarts.
                ended = false
                playerTraceManager.addEvent(
                    DefaultPlayEvent.create(
                        if (isPlaying) "event_playing" else "event_pause",
                        player?.currentPosition ?: 0
                    )
                )
                if (isPlaying) {
                    controller?.resume()
                } else {
                    controller?.pause()
                }
                callback?.onIsPlayingChanged(isPlaying)
            }
        }

        // playWhenReady makes playback start as soon as a source is prepared. Passing true to
        // setAudioAttributes lets the player handle audio focus.
        player = PlayerFactory.createPlayer(context, trackSelector)
        player?.apply {
            playWhenReady = true
            addListener(playerEventListener)
            addAnalyticsListener(analyticsListener)
            setAudioAttributes(AudioAttributes.DEFAULT, true)
        }

        // A stored mute setting starts the player silent; unmuting through setVolumeMuted clears
        // that setting.
        if (PlayerControls.DEFAULT.isEnabled) {
            setVolumeMuted(muted = true)
        }
    }

    override fun seekTo(position: Long) {
        player?.seekTo(position)
    }

    override fun setVolumeMuted(muted: Boolean) {
        // Muting sets the volume to 0 and unmuting restores full volume. Only unmuting clears the
        // stored flag checked in onCreate.
        player?.volume = if (muted) {
            0f
        } else 1f
        if (!muted) {
            PlayerControls.DEFAULT.setEnabled(false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Released in onDestroyView; binding throws between then and the next onCreateView.
        _binding = PlayerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun handleTouch(event: MotionEvent): Boolean {
        return controller?.onTouchEvent(event) ?: false
    }

    /**
     * Final release of both the presenter and the player. Nulling player turns later safe calls
     * into no-ops.
     */
    override fun onDestroy() {
        super.onDestroy()
        controller?.release()
        player?.release()
        player = null
    }

    /**
     * Toggles playback: a playing player gets playWhenReady false and a stopped one gets true. The
     * callback is notified first, even when no player exists.
     */
    override fun pause() {
        callback?.onPauseRequested()
        val player = player ?: return
        player.playWhenReady = !player.isPlaying
    }

    /**
     * Stops and clears media but keeps the player instance, so a recreated view can reuse it. The
     * presenter is released here, and loadEpisode creates a new one for the next view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        player?.stop()
        player?.clearMediaItems()
        binding.playerView.player = null
        binding.playerView.setUseController(false)
        controller?.release()
        _binding = null
    }

    override fun addDanmu(danMu: DanMuItem) {
        controller?.sendDanmu(danMu, true)
    }

    /**
     * Undoes onAttach by removing the listeners and unregistering the receiver, and clears the
     * controller's progress listener.
     */
    override fun onDetach() {
        super.onDetach()
        player?.removeAnalyticsListener(analyticsListener)
        player?.removeListener(playerEventListener)
        activity?.unregisterReceiver(networkChangeReceiver)
        playerControlView?.setProgressUpdateListener(null)
    }

    /**
     * Pauses or resumes directly, then stores the flag so that onPause and onResume skip work
     * while the fragment is hidden.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            pausePlayback()

        } else {
            resumePlayback()
        }
        this.hidden = hidden
    }

    /**
     * The reloaded episode arrives through episodeData, which restarts playback at the position
     * passed here.
     */
    private fun viewModelRetry() {
        viewModel.loadEpisode(chapter, chapter?.id?.toString(), getCurrentPosition())
    }

    /**
     * Plays the episode's own URL when it is present, otherwise the first non-null backup. The
     * episode's duration is used as the start position. If neither URL exists, the view model
     * loads the chapter with that same value. A new DanmuPresenter is then attached to the danmaku
     * view and loads comments for the chapter id.
     */
    private fun loadEpisode() {
        val play =
            if (episode?.playUrl.isNullOrEmpty()) episode?.backupList?.filterNotNull()?.firstOrNull() else episode

        if (play == null) {
            viewModel.loadEpisode(chapter, chapter?.id?.toString(), episode?.duration ?: 0)
        } else {
            startPlayback(play, episode?.duration ?: 0)
        }

        context?.let {
            val presenter = DanmuPresenter(it)
            presenter.attachView(bindingV.danmakuView)
            presenter.loadDanmu(chapter?.id?.toString())
            controller = presenter
        }
    }

    override fun onPause() {
        super.onPause()
        pauseIfVisible()
    }

    override fun onResume() {
        super.onResume()
        resumeIfVisible()
    }

    /**
     * Binds the player and controller to the new view. episodeData delivers the video as second
     * and the start position as third. For progressData, 0 reports ready and 2 reports a remote
     * error with retry, and other values are ignored.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.playerView.player = player
        binding.playerView.setCustomController(playerControlView)
        val viewModel = this.viewModel
        viewModel.episodeData.observe(viewLifecycleOwner) { info ->
            info?.let {
                startPlayback(it.second, it.third)
            }
        }

        val progressData = viewModel.progressData
        progressData.observe(viewLifecycleOwner) {
            when (it) {
                0 -> {
                    callback?.onReady()
                }

                2 -> {
                    callback?.onError(ExoPlaybackException.TYPE_REMOTE) {
                        viewModelRetry()
                    }
                }
            }
        }
        loadEpisode()



    }
}
