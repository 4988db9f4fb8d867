/*
 * Plays one episode's video in an ExoPlayer view, with a danmaku overlay, trace records and a host
 * listener all kept in step with player events. onCreate builds the HTTP client, data source
 * factory, track selector, both listeners and the player. onViewCreated binds the player to the
 * view, observes the view model and calls setupPlayback, which either plays the given PlayerInfo
 * or asks the view model to fetch one. Fetched info reaches loadPlayerInfo through
 * playInfoLiveData; a source is built from the declared type or the URL path and the player is
 * prepared. On each playback error the next backup entry is used; when none are left, the host
 * gets a retry callback.
 */
package media.ake.showfun.video.player

import android.content.Context
import android.content.IntentFilter
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast

import androidx.lifecycle.Observer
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
import com.bravovio.context.AppContext
import com.bravovio.danmuku.widget.DanmakuSurfaceView

import media.ake.showfun.i18n.AppLanguageInterceptor
import media.ake.showfun.model.PlayerInfo
import media.ake.showfun.model.VideoEpisode
import media.ake.showfun.video.R
import media.ake.showfun.video.player.danmu.VideoDanMuPlayer
import media.ake.showfun.video.receiver.NetWorkChangReceiver
import media.ake.base.player.widget.CustomPlayerView

import media.ake.showfun.base.BaseFragment
import app.shared.core.config.AppConfig
import app.shared.core.video.player.PlaybackController
import app.player3.PlayerFactory
import app.shared.core.video.player.danmu.DanMuItem
import media.ake.base.player.trace.DefaultPlayEvent as TraceEventFactory
import media.ake.base.player.trace.PlayErrorEvent as PlayerErrorEventFactory
import app.shared.core.video.trace.PlayerTraceManager
import media.ake.base.player.trace.monitor.PlayerMonitor as OkHttpEventTracker

import lib.log.core.Logger

import okhttp3.OkHttpClient

import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Implements PlaybackController on top of one player instance; in the shown code the constructor
 * arguments reach the fields only through newInstance.
 */
class PlayerFragment: BaseFragment(), PlaybackController {
    /**
     * Current source description; its backupList loses its head on every playback error, so
     * backups are tried in order, and the whole value is replaced when the view model delivers new
     * info.
     */
    private var playerInfo: PlayerInfo? = null

    private var videoId: String? = null

    private var episode: VideoEpisode? = null

    private var controlView: PlayerControlView? = null

    private var listener: PlayerListener? = null

    private var exoPlayer: SimpleExoPlayer? = null

    /**
     * Must be assigned before httpClient is first read, because the lazy client attaches the
     * tracker only once, at build time; onCreate sets it just before creating the data source
     * factory.
     */
    private var okHttpEventListener: OkHttpEventTracker? = null

    private lateinit var dataSourceFactory: DataSource.Factory

    private lateinit var trackSelector: MappingTrackSelector

    private lateinit var analyticsListener: AnalyticsListener

    private lateinit var playerEventListener: Player.EventListener

    private val viewModel by lazy { ViewModelProvider(this).get(PlayInfoViewModel::class.java) }

    /**
     * Built once, on first access; timeouts come from AppConfig in milliseconds, every request
     * passes the language interceptor, and the tracker is added only when the tracking mode equals
     * 1 and a tracker already exists.
     */
    private val httpClient by lazy {
        OkHttpClient.Builder().apply {
            val config = AppConfig
            readTimeout(config.readTimeoutMillis(), TimeUnit.MILLISECONDS)
            writeTimeout(config.writeTimeoutMillis(), TimeUnit.MILLISECONDS)
            addInterceptor(AppLanguageInterceptor.getInstance())
            if (config.eventTrackingMode() == 1) {
                okHttpEventListener?.let { eventListener(it) }
            }
        }.build()
    }

    /**
     * Registered in onAttach and unregistered in onDetach; only a change of type 1 leads to the
     * toast.
     */
    private val networkReceiver = object: NetWorkChangReceiver() {
        override fun onNetworkChanged(type: Int) {
            if (type == 1) {
                showNetworkToast()
            }
        }
    }

    private lateinit var traceManager: PlayerTraceManager

    private var danmuPlayer: VideoDanMuPlayer? = null

    private val logger = Logger.tag("player")

    companion object {
        // Sets the fields directly and copies playerInfo from the episode, so setupPlayback can
        // start without a fetch when the episode already carries a URL.
        fun newInstance(
                videoId: String?,
                episode: VideoEpisode?,
                controlView: PlayerControlView?,
                listener: PlayerListener?
        ): PlayerFragment {
            return PlayerFragment().apply {
                this.videoId = videoId
                this.episode = episode
                this.playerInfo = episode?.playerInfo
                this.controlView = controlView
                this.listener = listener
            }
        }

        // Shared by every instance; once true, showNetworkToast shows nothing in any fragment
        // until something resets it.
        @JvmStatic
        var networkNotified = false
    }

    /**
     * Remembers the last onHiddenChanged value so onResume and onPause leave a hidden fragment
     * paused.
     */
    private var hidden = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reuses an existing tracker with fresh ids or creates one; this has to happen before the
        // next step, which builds the lazy httpClient.
        if (okHttpEventListener == null) {
            okHttpEventListener = OkHttpEventTracker(videoId, episode?.id)
        } else {
            okHttpEventListener?.update(videoId, episode?.id)
        }

        val factory = PlayerFactory
        dataSourceFactory = factory.createDataSourceFactory(requireContext(), httpClient)

        trackSelector = DefaultTrackSelector(requireContext(), AdaptiveTrackSelection.Factory()).also {
            it.parameters = DefaultTrackSelector.ParametersBuilder(requireContext()).build()
        }

        traceManager = PlayerTraceManager(videoId, episode?.id)
        // Forces the ended state when progress passes a known duration, e.g. duration 60000 and
        // position 60200; the duration >= 1 check skips unknown (negative) and zero durations, and
        // playEnded keeps repeated callbacks from recording the end twice.
        controlView?.setProgressUpdateListener { position, bufferedPosition ->
            exoPlayer?.run {
                val duration = this.duration
                // Treat progress past a known duration as the end of playback
                if (duration >= 1 && position > duration) {
                    playerEventListener.onPlayerStateChanged(playWhenReady, Player.STATE_ENDED)
                }
            }
        }

        // Extends EventLogger with trace records; playStartReported is per listener object, so
        // start is reported once per onCreate even if a later source renders another first frame.
        analyticsListener = object: EventLogger(trackSelector) {
            private var playStartReported = false

            override fun onSeekStarted(eventTime: AnalyticsListener.EventTime) {
                super.onSeekStarted(eventTime)
                val startTime = exoPlayer?.currentPosition ?: 0L
                traceManager.record(TraceEventFactory.create("event_seek_start", startTime))
            }

            // Any discontinuity, whatever its reason, is recorded as a seek end and moves the
            // danmaku to the new position.
            override fun onPositionDiscontinuity(eventTime: AnalyticsListener.EventTime, reason: Int) {
                super.onPositionDiscontinuity(eventTime, reason)
                val endTime = exoPlayer?.currentPosition ?: 0L
                traceManager.record(TraceEventFactory.create("event_seek_end", endTime))
                danmuPlayer?.seekTo(endTime)
            }

            override fun onRenderedFirstFrame(eventTime: AnalyticsListener.EventTime, output: Any, renderTimeMs: Long) {
                super.onRenderedFirstFrame(eventTime, output, renderTimeMs)

                // The toast is shown here unless config turns it off; the shared flag still limits
                // it to a single showing.
                if (!AppConfig.isNetworkNotifyOff()) {
                    showNetworkToast()
                }

                if (!playStartReported) {
                    playStartReported = true
                    listener?.onFirstFrame(exoPlayer?.currentPosition ?: 0)
                    traceManager.record(TraceEventFactory.create("event_play_start", exoPlayer?.currentPosition ?: 0))
                }
            }
        }

        // buffering marks that a READY state should resume the overlay; playEnded stops buffering
        // and ending from being handled again until onIsPlayingChanged clears it.
        playerEventListener = object: Player.EventListener {
            var buffering = false
            var playEnded = false
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                logger.log("onPlayStatusChanged $playWhenReady $playbackState")
                if (playbackState == Player.STATE_BUFFERING) {
                    // Buffering after the end, such as the rebuffer that the rewind below can
                    // trigger, is neither traced nor allowed to pause the overlay.
                    if (playEnded) return
                    buffering = true
                    danmuPlayer?.pause()
                    traceManager.record(TraceEventFactory.create("event_buffering_start", exoPlayer?.currentPosition ?: 0))
                }

                // Only a READY that follows buffering acts; if the overlay has not started yet, it
                // is started with a position supplier, otherwise it is resumed.
                if (playbackState == Player.STATE_READY && buffering) {
                    buffering = false
                    if (danmuPlayer != null && danmuPlayer?.isReady() == false) {
                        danmuPlayer?.start { exoPlayer?.currentPosition ?: 0 }
                    } else {
                        danmuPlayer?.resume()
                    }
                    traceManager.record(TraceEventFactory.create("event_buffering_end", exoPlayer?.currentPosition ?: 0))
                }

                if (playbackState == Player.STATE_ENDED) {
                    if (playEnded) return
                    playEnded = true
                    traceManager.record(TraceEventFactory.create("event_play_end", exoPlayer?.currentPosition ?: 0))
                    // Rewinds to the start after recording the end; playWhenReady is left as it
                    // was.
                    exoPlayer?.seekTo(0)
                }
                // The host hears every state change except the two early returns above.
                listener?.onStateChanged(playWhenReady, playbackState, exoPlayer?.currentPosition ?: 0)
            }

            override fun onPlayerError(error: ExoPlaybackException) {
                logger.log("onPlayerError ${error.type}")
                traceManager.record(PlayerErrorEventFactory.create(exoPlayer?.currentPosition ?: 0, error.type, error.message))
                // Switch to a backup source if there is one, otherwise report the error
                val backupPlayer = playerInfo?.backupList?.firstOrNull()
                playerInfo?.backupList = playerInfo?.backupList?.drop(1)
                if (backupPlayer == null) {
                    listener?.onPlaybackError(error.type) {
                        // The retry callback refetches through the view model from the current
                        // position.
                        viewModel.loadPlayInfo(episode, episode?.id, getCurrentPosition())
                    }
                } else {
                    loadPlayerInfo(backupPlayer, getCurrentPosition())
                }
            }

            override fun onIsPlayingChanged(isPlaying: Boolean) {
                logger.log("onIsPlayingChanged $isPlaying")
                // Clearing playEnded on any play or pause change lets a later end be recorded
                // again.
                playEnded = false
                traceManager.record(TraceEventFactory.create(if (isPlaying) "event_playing" else "event_pause", exoPlayer?.currentPosition ?: 0))
                if (isPlaying) {
                    danmuPlayer?.resume()
                } else {
                    danmuPlayer?.pause()
                }
                listener?.onIsPlayingChanged(isPlaying)
            }
        }

        // The factory may return null, in which case every exoPlayer call in this class does
        // nothing.
        val player = factory.createPlayer(context, trackSelector)
        player?.apply {
            playWhenReady = true
            addListener(playerEventListener)
            addAnalyticsListener(analyticsListener)
            setAudioAttributes(AudioAttributes.DEFAULT, true)
        }
        exoPlayer = player
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Removing before adding keeps each listener registered once when attach happens again
        // with the same player.
        exoPlayer?.removeAnalyticsListener(analyticsListener)
        exoPlayer?.addAnalyticsListener(analyticsListener)
        exoPlayer?.removeListener(playerEventListener)
        exoPlayer?.addListener(playerEventListener)
        activity?.registerReceiver(networkReceiver, IntentFilter().apply { addAction(ConnectivityManager.CONNECTIVITY_ACTION) }, Context.RECEIVER_EXPORTED)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_fragment_player, container, false)
    }

    /**
     * setupPlayback runs last because it needs requireView for the danmaku view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<CustomPlayerView>(R.id.player_view).also {
            it.player = exoPlayer
            it.setCustomController(controlView)
        }

        viewModel.playInfoLiveData.observe(viewLifecycleOwner, Observer {
            // The first component is ignored; the info is stored so its backups are used if this
            // source fails.
            it?.let { (_, playInfo, startPosition) ->
                playerInfo = playInfo
                loadPlayerInfo(playInfo, startPosition)
            }
        })

        // Only values 0 and 2 are acted on; any other value is ignored.
        viewModel.progressLiveData.observe(viewLifecycleOwner, Observer {
            when (it) {
                0 -> listener?.onPrepared()
                2 -> listener?.onPlaybackError(3) {
                    viewModel.loadPlayInfo(episode, episode?.id, getCurrentPosition())
                }
            }
        })

        setupPlayback()
    }

    override fun onResume() {
        super.onResume()
        handleResume()
    }

    override fun onPause() {
        super.onPause()
        handlePause()
    }

    /**
     * Acts before storing the flag; handleResume and handlePause read it afterwards.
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

    private fun setupPlayback() {
        // Play the given info when it has a URL or a backup source, otherwise fetch it
        if (playerInfo?.run { !playUrl.isNullOrEmpty() || backupList?.firstOrNull() != null } == true) {
            loadPlayerInfo(playerInfo, 0)
        } else {
            viewModel.loadPlayInfo(episode, episode?.id)
        }

        // The overlay is created after the load call and bound to the layout's danmaku view and
        // the episode id.
        context?.let {
            danmuPlayer = VideoDanMuPlayer(it).apply {
                setView(requireView().findViewById<DanmakuSurfaceView>(R.id.danmuku_view))
                init(episode?.id)
            }
        }
    }

    override fun getCurrentPosition(): Long {
        return exoPlayer?.currentPosition ?: 0
    }

    override fun setDanmuVisible(isHidden: Boolean) {
        if (isHidden) {
            danmuPlayer?.hide()
        } else {
            danmuPlayer?.show()
        }
    }

    override fun addDanMu(danMu: DanMuItem) {
        danmuPlayer?.addDanMu(danMu, true)
    }

    override fun isPlaying(): Boolean {
        return exoPlayer?.isPlaying ?: false
    }

    /**
     * Uses isPlaying rather than playWhenReady, so while buffering with playWhenReady true the
     * call sets it true again.
     */
    override fun togglePlay() {
        listener?.onPlayToggle()
        exoPlayer?.run { playWhenReady = !isPlaying }
    }

    override fun setResizeMode(resizeMode: Int) {
        requireView().findViewById<CustomPlayerView>(R.id.player_view).resizeMode = resizeMode
    }

    /**
     * Reapplies the controller and subtitle style on every resume: white text on transparent
     * ground with a gray outline at 20sp, and keeps the screen on.
     */
    private fun resumePlayback() {
        requireView().findViewById<CustomPlayerView>(R.id.player_view).also {
            it.setCustomController(controlView)
            it.subtitleView?.setStyle(CaptionStyleCompat(Color.WHITE, Color.TRANSPARENT, Color.TRANSPARENT, CaptionStyleCompat.EDGE_TYPE_OUTLINE, Color.GRAY, null))
            it.subtitleView?.setFixedTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        }
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        exoPlayer?.playWhenReady = true
    }

    private fun handleResume() {
        if (hidden) return
        resumePlayback()
    }

    /**
     * Saves the position per episode on every pause; the trace duration is updated only when
     * tracing is enabled.
     */
    private fun pausePlayback() {
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        exoPlayer?.playWhenReady = false
        viewModel.savePosition(episode?.id, exoPlayer?.currentPosition ?: 0)
        if (AppConfig.isTraceEnabled()) traceManager.updateDuration(exoPlayer?.duration ?: 0)
    }

    private fun handlePause() {
        if (hidden) return
        pausePlayback()
    }

    override fun currentEpisode(): VideoEpisode? {
        return episode
    }

    private fun showNetworkToast() {
        if (!networkNotified) {
            networkNotified = true
            Toast.makeText(context, R.string.player_network_notify, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * A null info is ignored; a missing source becomes a remote error sent through the normal
     * error path so backups get a turn, and a start of zero or less, such as -1, plays from 0.
     */
    private fun loadPlayerInfo(playerInfo: PlayerInfo?, startPosition: Long) {
        if (playerInfo == null) return
        val mediaSource = createMediaSource(playerInfo)
        if (mediaSource == null) {
            playerEventListener.onPlayerError(ExoPlaybackException.createForRemote("playerInfo first url is null"))
        } else {
            exoPlayer?.setMediaSource(mediaSource, if (startPosition <= 0) 0 else startPosition)
            exoPlayer?.prepare()
            listener?.onPrepared()
        }
    }

    /**
     * A subtitle is merged only when subtitleUrl is non-empty; without a video source the result
     * is null even if a subtitle exists.
     */
    private fun createMediaSource(playerInfo: PlayerInfo): MediaSource? {
        if (playerInfo.playUrl == null) return null
        return if (playerInfo.subtitleUrl.isNullOrEmpty()) {
            createSourceByType(playerInfo.type, Uri.parse(playerInfo.playUrl))
        } else {
            val videoSource = createSourceByType(playerInfo.type, Uri.parse(playerInfo.playUrl))
            val subtitleSource = createSubtitleSource(Uri.parse(playerInfo.subtitleUrl))
            if (videoSource != null) MergingMediaSource(videoSource, subtitleSource) else null
        }
    }


    /**
     * Side-loaded WebVTT track tagged with the device language, selected by default, with unknown
     * duration.
     */
    private fun createSubtitleSource(subtitleUri: Uri): MediaSource {
        val subtitle = MediaItem.Subtitle(
                subtitleUri, MimeTypes.TEXT_VTT,
                Locale.getDefault().language, C.SELECTION_FLAG_DEFAULT)
        return SingleSampleMediaSource.Factory(dataSourceFactory)
                .createMediaSource(subtitle, C.TIME_UNSET)
    }

    /**
     * A declared "hls" or "dash" type wins; any other value, including null, falls back to
     * guessing from the path.
     */
    private fun createSourceByType(mediaType: String?, playUri: Uri): MediaSource? {
        return when (mediaType) {
            "hls" -> HlsMediaSource.Factory(dataSourceFactory).setAllowChunklessPreparation(true)
                    .createMediaSource(MediaItem.fromUri(playUri))
            "dash" -> DashMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(playUri))
            else -> createSourceByPath(playUri)
        }
    }

    private fun createSourceByPath(playUri: Uri): MediaSource? {
        // The type is guessed from the path's extension, e.g. "/v/a.m3u8" gives HLS, "/v/a.mpd"
        // gives DASH and "/v/a.mp4" goes to the default factory; a URI without a path yields no
        // source.
        val type = playUri.path?.run { Util.inferContentType(this) }
        return when (type) {
            C.TYPE_HLS -> HlsMediaSource.Factory(dataSourceFactory)
                    .setAllowChunklessPreparation(true)
                    .createMediaSource(MediaItem.fromUri(playUri))
            C.TYPE_DASH -> DashMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(playUri))
            null -> null
            else -> DefaultMediaSourceFactory(dataSourceFactory).createMediaSource(MediaItem.fromUri(playUri))
        }
    }

    /**
     * Undoes onAttach, detaches the progress listener and unbinds the view if it still exists.
     */
    override fun onDetach() {
        super.onDetach()
        exoPlayer?.removeAnalyticsListener(analyticsListener)
        exoPlayer?.removeListener(playerEventListener)
        activity?.unregisterReceiver(networkReceiver)
        this.controlView?.setProgressUpdateListener(null)
        view?.findViewById<CustomPlayerView>(R.id.player_view)?.player = null
    }

    /**
     * Stops and clears media before the view goes away; the player itself stays alive until
     * onDestroy, while the overlay is released here and again in onDestroy.
     */
    override fun onDestroyView() {
        exoPlayer?.stop()
        exoPlayer?.clearMediaItems()
        requireView().findViewById<CustomPlayerView>(R.id.player_view).useController = false
        danmuPlayer?.release()
        super.onDestroyView()
    }

    /**
     * Releasing and nulling the player makes any later call on exoPlayer do nothing.
     */
    override fun onDestroy() {
        super.onDestroy()
        danmuPlayer?.release()
        exoPlayer?.release()
        exoPlayer = null
    }

    /**
     * Callbacks to the host; onPlaybackError passes a retry lambda that reloads the episode from
     * the current position.
     */
    interface PlayerListener {
        fun onIsPlayingChanged(isPlaying: Boolean)
        fun onPrepared()
        fun onFirstFrame(currentPosition: Long)
        fun onStateChanged(playWhenReady: Boolean, playbackState: Int, currentPosition: Long)
        fun onPlaybackError(type: Int, retry: (() -> Unit)?)
        fun onPlayToggle()
    }

}
