/*
 * Hosts a SimpleExoPlayer in a fragment, feeds it HLS, DASH or other media built over a shared
 * disk cache and OkHttp, and keeps a VideoDanMuPlayer danmaku overlay in step with playback.
 * onCreate builds the cache, data sources, listeners and the player. onViewCreated attaches the
 * player to the view and starts playback, either from the given PlayerInfo or from
 * PlayInfoViewModel, whose LiveData later calls startPlayback again. Player errors work through
 * the PlayerInfo backup list one entry at a time before the callback is asked to show an error
 * with a reload action. Pausing, resuming and hidden changes toggle playWhenReady and the
 * keep-screen-on flag; pausing also saves the position and sends the collected trace events, and
 * the player is released only in onDestroy.
 */
package media.ake.base.player

import android.content.Context
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBindings

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSource
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MergingMediaSource
import com.google.android.exoplayer2.source.SingleSampleMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.text.CaptionStyleCompat
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.SubtitleView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.google.android.exoplayer2.util.EventLogger
import com.google.android.exoplayer2.util.MimeTypes
import com.google.android.exoplayer2.util.Util
import com.kuaishou.akdanmaku.ecs.system.RenderSystem
import com.kuaishou.akdanmaku.ui.DanmakuView
import com.sysato.comic.configure.models.ApiConfiguration
import com.sysato.comic.i18n.AppLanguageInterceptor
import com.sysato.comic.models.ComicDetailEpisodesResult
import com.bravovio.context.AppContext

import d6.PlayerLifecycleObserver

import fi.PlayOperation
import fi.PlayPositionRecorder
import fi.PlayerCache
import fi.PlayerProgressListener

import gi.DanMu

import hi.BlockedText

import ii.FragmentPlayerBinding
import ii.PlayerOverlayBinding

import java.io.File
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.concurrent.TimeUnit

import kg.HttpClient

import ki.RequestBodyFactory

import li.PlayerOverlay

import media.ake.base.player.danmu.VideoDanMuPlayer
import media.ake.base.player.receiver.NetWorkChangReceiver
import media.ake.base.player.trace.monitor.TraceMonitor
import media.ake.base.player.widget.CustomPlayerView

import oi.ErrorEvent
import oi.ErrorInfo
import oi.PlayerTraceManager
import oi.PositionInfo
import oi.ReportCallback
import oi.TraceEvent

import oj.PlayerLog

import okhttp3.OkHttpClient

import v4.DanmakuItem

class PlayerFragment : Fragment(), PlayOperation {
	
	/**
	 * Implemented by the host to get UI and state notifications. Every call goes through the
	 * nullable callback field, so with no host set these notifications are simply dropped.
	 */
	interface PlayerCallback {
		fun showError(errorType: Int, retry: (() -> Unit)?)
		fun hideLoading()
		fun reportPlaybackState(
			playWhenReady: Boolean,
			state: Int,
			position: Long
		)
		
		fun onSeekStarted2()
		fun onPlayPauseRequested()
		fun onPositionRestored(position: Long)
		fun onIsPlayingChanged(isPlaying: Boolean)
	}
	
	/**
	 * Non-null only between onCreateView and onDestroyView; every binding!! access, playerBinding
	 * included, assumes a live view.
	 */
	private var binding: FragmentPlayerBinding? = null
	var playerInfo: ComicDetailEpisodesResult.PlayerInfo? = null
	
	var comicId: String? = null
	var episode: ComicDetailEpisodesResult.ComicEpisode? = null
	
	var controlView: PlayerControlView? = null
	
	var callback: PlayerCallback? = null
	
	private var player: SimpleExoPlayer? = null
	private var traceMonitor: TraceMonitor? = null
	
	private var danMuPlayer: VideoDanMuPlayer? = null
	
	/**
	 * Last value passed to onHiddenChanged, so onPause and onResume leave playback alone while the
	 * fragment is hidden.
	 */
	private var hidden = false
	
	// Binds the overlay views inside the player view, failing on any missing one
	private val playerBinding: PlayerOverlayBinding get() = run {
		// Recomputed on every access rather than cached. Only the danmaku, ad overlay, overlay and
		// shutter views are kept; the other lookups only check that those views exist.
		val root = binding!!.playerView
		fun missingView(id: Int): Nothing =
			throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
		
		val danmakuView = ViewBindings.findChildViewById<DanmakuView>(root, R.id.danmuku_view)
			?: missingView(R.id.danmuku_view)
		val adOverlay = ViewBindings.findChildViewById<FrameLayout>(root, R.id.exo_ad_overlay)
			?: missingView(R.id.exo_ad_overlay)
		ViewBindings.findChildViewById<ImageView>(root, R.id.exo_artwork)
			?: missingView(R.id.exo_artwork)
		ViewBindings.findChildViewById<ProgressBar>(root, R.id.exo_buffering)
			?: missingView(R.id.exo_buffering)
		ViewBindings.findChildViewById<AspectRatioFrameLayout>(root, R.id.exo_content_frame)
			?: missingView(R.id.exo_content_frame)
		ViewBindings.findChildViewById<TextView>(root, R.id.exo_error_message)
			?: missingView(R.id.exo_error_message)
		val overlay = ViewBindings.findChildViewById<FrameLayout>(root, R.id.exo_overlay)
			?: missingView(R.id.exo_overlay)
		val shutter = ViewBindings.findChildViewById<View>(root, R.id.exo_shutter)
			?: missingView(R.id.exo_shutter)
		ViewBindings.findChildViewById<SubtitleView>(root, R.id.exo_subtitles)
			?: missingView(R.id.exo_subtitles)
		PlayerOverlayBinding(
			root,
			danmakuView,
			adOverlay,
			overlay,
			shutter
		)
	}
	
	val playInfoViewModel: PlayInfoViewModel by lazy {
		ViewModelProvider(this)[PlayInfoViewModel::class.java]
	}
	
	/**
	 * Built on first access, which onCreate makes only after assigning traceMonitor, so the
	 * verbose event listener can attach. Timeouts come from the remote player config when it is
	 * present, otherwise OkHttp defaults apply; the language interceptor is always added.
	 */
	private val okHttpClient by lazy {
		val builder = OkHttpClient.Builder()
		HttpClient.getConfig(ApiConfiguration::class.java, false)?.player?.let { player ->
			builder.readTimeout(player.playerRequestReadTimeoutMs.toLong(), TimeUnit.MILLISECONDS)
			builder.writeTimeout(player.playerRequestWriteTimeoutMs.toLong(), TimeUnit.MILLISECONDS)
			if (player.videoPlayerErrorVerboseLog == 1) {
				traceMonitor?.let { builder.eventListener(it) }
			}
		}
		builder.addInterceptor(AppLanguageInterceptor.INSTANCE)
		builder.build()
	}
	
	private val lifecycleObserver = PlayerLifecycleObserver(this)
	
	/**
	 * Only type 1 triggers the network notice; other types are ignored.
	 */
	private val networkReceiver = object : NetWorkChangReceiver() {
		override fun onNetworkTypeChanged(type: Int) {
			if (type == 1) {
				showNetworkNotice()
			}
		}
	}
	
	/**
	 * All of these are assigned in onCreate; startPlayback, pausePlayback and onDetach read them,
	 * so they need onCreate to have run first.
	 */
	private lateinit var dataSourceFactory: CacheDataSource.Factory
	private lateinit var trackSelector: DefaultTrackSelector
	private lateinit var playerTraceManager: PlayerTraceManager
	private lateinit var analyticsListener: EventLogger
	private lateinit var playerEventListener: Player.EventListener
	
	
	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		val view = inflater.inflate(
			R.layout.layout_fragment_player,
			container, false
		)
		val playerView = ViewBindings.findChildViewById<CustomPlayerView>(view, R.id.player_view)
			?: throw NullPointerException(
				"Missing required view with ID: " + view.resources.getResourceName(R.id.player_view)
			)
		val root = view as FrameLayout
		binding = FragmentPlayerBinding(
			root,
			playerView
		)
		return root
	}
	
	
	/**
	 * The player is released only here, so it survives view destruction and is reattached in
	 * onViewCreated when a new view is created.
	 */
	override fun onDestroy() {
		super.onDestroy()
		danMuPlayer?.release()
		player?.release()
		player = null
	}
	
	override fun onDestroyView() {
		super.onDestroyView()
		// Stops and clears the items but keeps the player instance, and detaches it from the view
		// before binding is cleared.
		player?.stop()
		player?.clearMediaItems()
		binding!!.playerView.player = null
		binding!!.playerView.useController = false
		danMuPlayer?.release()
		binding = null
	}
	
	override fun onDetach() {
		super.onDetach()
		// Undoes the listeners and receiver set up in onAttach, so a later onAttach starts from a
		// clean listener set.
		player?.removeAnalyticsListener(analyticsListener)
		player?.removeListener(playerEventListener)
		activity?.unregisterReceiver(networkReceiver)
		controlView?.setProgressUpdateListener(null)
	}
	
	override fun onHiddenChanged(hidden: Boolean) {
		super.onHiddenChanged(hidden)
		if (hidden) {
			pausePlayback()
		} else {
			resumePlayback()
		}
		
		// Stored after the pause or resume call; onPause and onResume read it, so a lifecycle
		// resume does not restart a hidden fragment.
		this.hidden = hidden
	}
	
	override fun onPause() {
		super.onPause()
		if (!hidden) {
			pausePlayback()
		}
	}
	
	override fun onResume() {
		super.onResume()
		if (!hidden) {
			resumePlayback()
		}
	}
	
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// player is null when onCreate had no context; the view then gets no player.
		binding!!.playerView.player = player
		binding!!.playerView.setControlView(controlView)
		// Each new PlayInfo from the view model restarts playback at the current position, so a
		// retry after an error continues where playback stopped.
		playInfoViewModel.playInfoData.observe(viewLifecycleOwner) {
			startPlayback(it, currentPosition)
		}
		playInfoViewModel.statusData.observe(viewLifecycleOwner) { status ->
			onStatusChanged(status)
		}
		// Prefers playerInfo when its playUrl is non-empty, otherwise takes the last backup entry:
		// backupList [A, B, C] yields C. If there is neither, the info is loaded through the view
		// model.
		val availableInfo =
			if (playerInfo?.playUrl.isNullOrEmpty().not()) playerInfo else playerInfo?.backupList?.asReversed()?.firstOrNull()
		if (availableInfo == null) {
			playInfoViewModel.loadPlayInfo(
				episode,
				episode?.id?.toString(),
				playerInfo?.currentPos ?: 0L
			)
		} else {
			startPlayback(availableInfo, playerInfo?.currentPos ?: 0L)
		}
		// A new danmaku player is built for each view; the danmaku view is held weakly, and
		// comments are loaded by the episode id.
		context?.let { context ->
			val player = VideoDanMuPlayer(context)
			playerBinding.danmakuView?.let { danmakuView ->
				player.viewRef = WeakReference(danmakuView)
				player.danmakuPlayer?.bindView(danmakuView)
			}
			player.loadDanMu(episode?.id?.toString())
			danMuPlayer = player
		}
	}
	
	override fun onConfigurationChanged(newConfig: Configuration) {
		super.onConfigurationChanged(newConfig)
		// Pushes the current config again so the danmaku layout follows the new configuration.
		danMuPlayer?.apply {
			danmakuPlayer?.updateConfig(currentConfig)
		}
	}
	
	override val duration: Long
		get() = player?.duration ?: 0L
	
	override fun addDanMu(danMu: DanMu) {
		// add danmu
		danMuPlayer?.addDanMuItem(danMu)
		
	}
	
	/**
	 * Returns false when there is no danmaku player or the text is null. The text joins the text
	 * filter, both filters are told the data changed, and the config is pushed so the change takes
	 * effect.
	 */
	override fun addBlockedText(entity: BlockedText): Boolean {
		val danMuPlayer = this.danMuPlayer ?: return false
		val text = entity.text ?: return false
		danMuPlayer.textFilter.blockedTexts.add(text)
		danMuPlayer.dataFilter.notifyDataChanged()
		danMuPlayer.layoutFilter.notifyDataChanged()
		danMuPlayer.danmakuPlayer?.updateConfig(danMuPlayer.currentConfig)
		return true
	}
	
	/**
	 * Releases any held item with hold(null) and restores full opacity, pushing the config only
	 * when alpha actually changed.
	 */
	override fun resetDanMuOpacity() {
		danMuPlayer?.apply {
			danmakuPlayer?.dataSystem?.hold(null)
			if (currentConfig.alpha != 1f) {
				updateAlpha(1f)
				danmakuPlayer?.updateConfig(currentConfig)
			}
		}
	}
	
	override val currentPosition: Long
		get() = player?.currentPosition ?: 0L
	
	override val currentDanMu: DanmakuItem?
		get() = danMuPlayer?.currentItem
	
	/**
	 * Hiding first clears the held item and the opacity, then turns overlap off; showing turns
	 * overlap back on.
	 */
	override fun setDanMuHidden(hidden: Boolean) {
		danMuPlayer?.apply {
			if (hidden) {
				this@PlayerFragment.resetDanMuOpacity()
				setOverlapEnabled(false)
				
			} else {
				setOverlapEnabled(true)
			}
		}
	}
	
	/**
	 * Unmuting also clears the shared PlayerOverlay muted flag; muting does not set it.
	 */
	override fun setMuted(muted: Boolean) {
		player?.volume = if (muted) 0f else 1f
		if (!muted) PlayerOverlay.State.muted = false
	}
	
	override fun setResizeMode(resizeMode: Int) {
		binding!!.playerView.resizeMode = resizeMode
	}
	
	override fun isPlaying(): Boolean {
		return player?.isPlaying == true
	}
	
	
	/**
	 * The callback is told before the toggle. The new playWhenReady is the opposite of isPlaying,
	 * not of playWhenReady: while buffering with playWhenReady true, isPlaying is false, so it
	 * stays true.
	 */
	override fun togglePlayback() {
		callback?.onPlayPauseRequested()
		player?.apply {
			playWhenReady = !isPlaying
		}
	}
	
	/**
	 * Finds the danmaku item under the finger. The hit area is a square reaching touchSlop from
	 * the touch point on each side: a touch at (100, 200) with slop 16 gives (84, 184) to (116,
	 * 216).
	 */
	override fun onDanMuTouch(event: MotionEvent): Boolean {
		val danMuPlayer = this.danMuPlayer ?: return false
		val touchSlop = ViewConfiguration.get(
			danMuPlayer.context
		).scaledTouchSlop
		danMuPlayer.visibleRect.apply {
			set(
				event.x - touchSlop,
				event.y - touchSlop,
				event.x + touchSlop,
				event.y + touchSlop
			)
		}
		// Null when the danmaku player or its RenderSystem is missing, or when no item lies in the
		// rect; otherwise the first item found.
		val danMuItem = danMuPlayer.danmakuPlayer?.let { player ->
			player.controller.getSystem(RenderSystem::class.java)
				?.getDanmakus(danMuPlayer.visibleRect)
				?.firstOrNull()
		}
		// Holding null releases any earlier held item. The result is true when alpha changes
		// (dimmed to 0.3 on a hit, back to 1 on a miss) or when an item was hit.
		danMuPlayer.danmakuPlayer?.dataSystem?.hold(danMuItem)
		danMuPlayer.currentItem = danMuItem
		// 高亮
		return if (danMuItem == null && danMuPlayer.currentConfig.alpha != 1f) {
			danMuPlayer.updateAlpha(1f)
			danMuPlayer.danmakuPlayer?.updateConfig(danMuPlayer.currentConfig)
			true
		} else if (danMuItem != null && danMuPlayer.currentConfig.alpha == 1f) {
			danMuPlayer.updateAlpha(0.3f)
			danMuPlayer.danmakuPlayer?.updateConfig(danMuPlayer.currentConfig)
			true
		} else {
			// Alpha already matches the hit state, so the result only reports whether an item was
			// hit.
			danMuItem != null
		}
	}
	
	override fun seekTo(position: Long) {
		player?.seekTo(position)
	}
	
	/**
	 * networkToastShown lives in the companion object, so the toast appears at most once per
	 * process across all instances.
	 */
	private fun showNetworkNotice() {
		if (!networkToastShown) {
			networkToastShown = true
			Toast.makeText(
				context,
				R.string.player_network_notify,
				Toast.LENGTH_LONG
			).show()
		}
	}
	
	/**
	 * A null status is ignored. Status 0 hides loading, status 2 shows error type 3 with a retry
	 * that reloads at the current position, and other values do nothing.
	 */
	private fun onStatusChanged(status: Int?) {
		status ?: return
		when (status) {
			0 -> {
				callback?.hideLoading()
			}
			
			2 -> {
				callback?.showError(3) {
					playInfoViewModel.loadPlayInfo(episode, episode?.id?.toString(), currentPosition)
				}
			}
		}
	}
	
	/**
	 * An explicit type of "hls" or "dash" wins. Otherwise the type is inferred from the URI path:
	 * a path ending in .m3u8 gives HLS, and unrecognised paths go to DefaultMediaSourceFactory.
	 * Returns null only when the type matches neither and the URI has no path.
	 */
	fun createMediaSource2(type: String?, uri: Uri): MediaSource? {
		return when (type) {
			"hls" -> HlsMediaSource.Factory(dataSourceFactory)
				.setAllowChunklessPreparation(true)
				.createMediaSource(MediaItem.fromUri(uri))
			"dash" -> DashMediaSource.Factory(dataSourceFactory)
				.createMediaSource(MediaItem.fromUri(uri))
			else -> when (Util.inferContentType(uri.path ?: return null)) {
				C.TYPE_HLS -> HlsMediaSource.Factory(dataSourceFactory)
					.setAllowChunklessPreparation(true)
					.createMediaSource(MediaItem.fromUri(uri))
				C.TYPE_DASH -> DashMediaSource.Factory(dataSourceFactory)
					.createMediaSource(MediaItem.fromUri(uri))
				else -> DefaultMediaSourceFactory(dataSourceFactory)
					.createMediaSource(MediaItem.fromUri(uri))
			}
		}
	}
	
	/**
	 * Clears keep-screen-on and pauses before saving, so the saved position is read after
	 * playWhenReady is cleared.
	 */
	fun pausePlayback() {
		activity?.window?.clearFlags(
			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
		)
		player?.playWhenReady = false
		val comicId = comicId
		val episodeId = episode?.id?.toString()
		val position = player?.currentPosition ?: 0L
		// The position is saved on a background thread only when both ids are known.
		if (comicId != null && episodeId != null) {
			AsyncTask.execute(PlayPositionRecorder(comicId, episodeId, position))
		}
		
		// When the lifecycle tracker value is positive, the events gathered since the last report
		// are sent with the duration and then cleared, so the next report starts empty.
		if (AppContext.lifecycleTracker.mainHandler > 0) {
			val traceManager = playerTraceManager
			val json = traceManager.gson.toJson(
				PlayerTraceManager.TraceReport(
					traceManager.events,
					traceManager.comicId,
					traceManager.epsId,
					player?.duration ?: 0L
				)
			)
			traceManager.service.report(RequestBodyFactory.create(json)).enqueue(ReportCallback())
			traceManager.events.clear()
		}
	}
	
	/**
	 * The control view and the subtitle style (white outlined text on a transparent background)
	 * are reapplied on each resume before playback restarts.
	 */
	fun resumePlayback() {
		binding!!.playerView.setControlView(controlView)
		binding!!.playerView.subtitleView?.apply {
			setStyle(
				CaptionStyleCompat(
					Color.WHITE,
					Color.TRANSPARENT,
					Color.TRANSPARENT,
					CaptionStyleCompat.EDGE_TYPE_OUTLINE,
					Color.GRAY,
					null
				)
			)
			setFixedTextSize(2, 20f)
		}
		activity?.window?.addFlags(
			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
		)
		player?.playWhenReady = true
	}
	
	/**
	 * Null info does nothing. With a subtitle URL, the video and a WebVTT subtitle tagged with the
	 * device language are merged into one source; if the video source is null, the result is null.
	 */
	fun startPlayback(info: ComicDetailEpisodesResult.PlayerInfo?, startPosition: Long) {
		info ?: return
		
		val mediaSource = if (info.subtitleUrl.isNullOrEmpty()) {
			createMediaSource2(
				type = info.type,
				uri = Uri.parse(info.playUrl)
			)
		} else {
			val videoSource = createMediaSource2(
				type = info.type,
				uri = Uri.parse(info.playUrl)
			)
			val language = Locale.getDefault()
			val subtitle = MediaItem.Subtitle(
				Uri.parse(info.subtitleUrl),
				MimeTypes.TEXT_VTT,
				language.language,
				C.SELECTION_FLAG_DEFAULT
			)
			val subtitleSource = SingleSampleMediaSource.Factory(dataSourceFactory)
				.createMediaSource(subtitle, C.TIME_UNSET)
			videoSource?.let {
				MergingMediaSource(
					it,
					subtitleSource
				)
			}
			
		}
		// A null source is routed through the error listener as a remote error, so the backup list
		// is tried as it is for a real playback error.
		if (mediaSource == null) {
			playerEventListener.onPlayerError(
				ExoPlaybackException.createForRemote("playerInfo first url is null")
			)
		} else {
			Log.e("TAG","startPosition = $startPosition")
			// Negative start positions are clamped, so -5 becomes 0.
			player?.setMediaSource(mediaSource,
				if(startPosition <= 0) 0 else startPosition
			)
			player?.prepare()
			callback?.hideLoading()
		}
	}
	
	/**
	 * Runs before onCreate, so on first attach player is null and the ?. calls skip reading the
	 * lateinit listeners. On a later attach the listeners are removed first, so they are never
	 * added twice. The receiver is registered as exported on API 33 and above, and without flags
	 * below that.
	 */
	override fun onAttach(context: Context) {
		super.onAttach(context)
		player?.removeAnalyticsListener(analyticsListener)
		player?.addAnalyticsListener(analyticsListener)
		player?.removeListener(playerEventListener)
		player?.addListener(playerEventListener)
		IntentFilter().apply {
			addAction(ConnectivityManager.CONNECTIVITY_ACTION)
			activity?.let {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
				) {
					it.registerReceiver(networkReceiver, this, Context.RECEIVER_EXPORTED)
				} else {
					it.registerReceiver(networkReceiver, this)
				}
			}
		}
	}
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Reuses an existing monitor with updated ids or creates a new one; this must come before
		// the first okHttpClient access below.
		traceMonitor = traceMonitor?.also {
			it.comicId = comicId
			it.episodeId = episode?.id?.toString()
		} ?: TraceMonitor(comicId, episode?.id?.toString())
		
		val context = requireContext()
		val client = okHttpClient
		// PlayerCache holds process-wide objects. The HTTP factory, cache directory, database
		// provider and cache are each created once and shared by later fragments, since
		// SimpleCache allows only one instance per directory.
		if (PlayerCache.httpDataSourceFactory == null) {
			PlayerCache.httpDataSourceFactory = OkHttpDataSource.Factory(client)
				.setUserAgent(context.getString(R.string.app_user_agent))
		}
		val dataSourceFactory = DefaultDataSourceFactory(
			context,
			PlayerCache.httpDataSourceFactory!!
		)
		if (PlayerCache.cache == null) {
			// Falls back to internal files when no external files directory is available.
			if (PlayerCache.cacheDir == null) {
				PlayerCache.cacheDir = context.getExternalFilesDir(null)
			}
			if (PlayerCache.cacheDir == null) {
				PlayerCache.cacheDir = context.filesDir
			}
			val cacheFile = File(PlayerCache.cacheDir!!, "video_cache")
			// Evicts least recently used content once the cache passes 100 MiB (104,857,600
			// bytes).
			val evictor = LeastRecentlyUsedCacheEvictor(100 * 1024 * 1024L)
			if (PlayerCache.databaseProvider == null) {
				PlayerCache.databaseProvider = ExoDatabaseProvider(context)
			}
			PlayerCache.cache = SimpleCache(cacheFile, evictor, PlayerCache.databaseProvider!!)
		}
		
		// Reads check the cache first and fall back to the OkHttp-backed upstream.
		this.dataSourceFactory = CacheDataSource.Factory()
			.setCache(PlayerCache.cache!!)
			.setUpstreamDataSourceFactory(dataSourceFactory)
		
		trackSelector = DefaultTrackSelector(
			requireContext(),
			AdaptiveTrackSelection.Factory()
		).apply {
			setParameters(
				DefaultTrackSelector.ParametersBuilder(requireContext())
					.build()
			)
		}
		playerTraceManager = PlayerTraceManager(
			comicId,
			episode?.id?.toString()
		)
		
		// controlView must be set before onCreate for progress updates to be wired here.
		controlView?.setProgressUpdateListener(PlayerProgressListener(this))
		// firstFrameDone makes the position-restore callback and the play-start event fire once
		// per listener, while the Wi-Fi check runs on every first frame.
		analyticsListener = object : EventLogger(trackSelector) {
			private var firstFrameDone = false
			
			override fun onRenderedFirstFrame(
				eventTime: AnalyticsListener.EventTime,
				surface: Surface?
			) {
				super.onRenderedFirstFrame(eventTime, surface)
				
				// 检查是否为WiFi
				val connectivityManager =
					AppContext.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
				// Any connected Wi-Fi network counts; a missing service reads as not Wi-Fi.
				val isWifi = connectivityManager?.allNetworkInfo?.any {
					it.type == ConnectivityManager.TYPE_WIFI && it.isConnected
				} ?: false
				
				if (!isWifi) {
					showNetworkNotice()
				}
				if (!firstFrameDone) {
					firstFrameDone = true
					callback?.onPositionRestored(player?.currentPosition ?: 0L)
					playerTraceManager.addEvent(
						TraceEvent("event_play_start", PositionInfo(player?.currentPosition ?: 0L, 1))
					)
				}
				
			}
			
			override fun onPositionDiscontinuity(
				eventTime: AnalyticsListener.EventTime,
				reason: Int,
			) {
				// After any discontinuity, the seek-end event is logged and the danmaku jumps to
				// the new position to stay in sync.
				super.onPositionDiscontinuity(eventTime, reason)
				val currentPosition = player?.currentPosition ?: 0L
				playerTraceManager.addEvent(
					TraceEvent("event_seek_end", PositionInfo(currentPosition, 1))
				)
				danMuPlayer?.seekTo(currentPosition)
			}
			
			override fun onSeekStarted(eventTime: AnalyticsListener.EventTime) {
				super.onSeekStarted(eventTime)
				playerTraceManager.addEvent(
					TraceEvent("event_seek_start", PositionInfo(player?.currentPosition ?: 0L, 1))
				)
				callback?.onSeekStarted2()
			}
		}
		// buffering and ended carry state between callbacks, so each buffering end pairs with a
		// start and the end of playback is logged once.
		playerEventListener = object : Player.EventListener {
			private var buffering = false
			private var ended = false
			
			override fun onPlayerError(error: ExoPlaybackException) {
				PlayerLog.log("onPlayerError ${error.type}")
				// Maps the exception type to a label for the trace; unknown types give an empty
				// string.
				val errorType = when (error.type) {
					0 -> "source"
					1 -> "renderer"
					2 -> "unexpected"
					3 -> "remote"
					else -> ""
				}
				playerTraceManager.addEvent(
					ErrorEvent(
						PositionInfo(player?.currentPosition ?: 0L, 1),
						ErrorInfo(errorType, error.message)
					)
				)
				// Takes backups from the front and removes them from playerInfo's list, so each is
				// tried once. When the list is empty or absent, the host shows the error with a
				// retry that reloads at the current position.
				val backupInfo =
					if (!playerInfo?.backupList.isNullOrEmpty()) playerInfo?.backupList?.removeAt(0) else null
				if (backupInfo == null) {
					callback?.showError(error.type) {
						playInfoViewModel.loadPlayInfo(
							episode,
							episode?.id?.toString(),
							currentPosition
						)
					}
				} else {
					startPlayback(backupInfo, currentPosition)
				}
			}
			
			override fun onIsPlayingChanged(isPlaying: Boolean) {
				PlayerLog.log("onIsPlayingChanged $isPlaying")
				// Any change in playing state resets ended, so a later end is logged again.
				ended = false
				playerTraceManager.addEvent(
					TraceEvent(
						if (isPlaying) "event_playing" else "event_pause",
						PositionInfo(player?.currentPosition ?: 0L, 1)
					)
				)
				if (isPlaying) {
					danMuPlayer?.run {
						if (enabled) {
							resume()
						}
					}
				} else {
					danMuPlayer?.pause()
				}
				callback?.onIsPlayingChanged(isPlaying)
			}
			
			override fun onPlayerStateChanged(
				playWhenReady: Boolean,
				playbackState: Int,
			) {
				PlayerLog.log("onPlayStatusChanged $playWhenReady $playbackState")
				// Ready with playWhenReady enables the danmaku and gives it a live position
				// supplier before the buffering checks below run.
				if (playWhenReady && playbackState == Player.STATE_READY) {
					danMuPlayer?.apply {
						positionProvider = {
							this@PlayerFragment.player?.currentPosition ?: 0L
						}
						enabled = true
					}
				}
				if (playbackState == Player.STATE_BUFFERING) {
					// After playback ends, buffering is ignored, and the early return also skips
					// reportPlaybackState.
					if (ended) return
					buffering = true
					danMuPlayer?.pause()
					playerTraceManager.addEvent(
						TraceEvent("event_buffering_start", PositionInfo(player?.currentPosition ?: 0L, 1))
					)
				}
				if (playbackState == Player.STATE_READY && buffering) {
					buffering = false
					if (player?.playWhenReady == true) {
						danMuPlayer?.run {
							if (enabled) {
								resume()
							}
						}
					} else {
						danMuPlayer?.pause()
					}
					playerTraceManager.addEvent(
						TraceEvent("event_buffering_end", PositionInfo(player?.currentPosition ?: 0L, 1))
					)
				}
				// The end is logged once, then playback seeks back to 0; ended stays set until
				// isPlaying next changes.
				if (playbackState == Player.STATE_ENDED) {
					if (ended) return
					ended = true
					playerTraceManager.addEvent(
						TraceEvent("event_play_end", PositionInfo(player?.currentPosition ?: 0L, 1))
					)
					player?.seekTo(0)
				}
				callback?.reportPlaybackState(
					playWhenReady,
					playbackState,
					player?.currentPosition ?: 0L
				)
			}
		}
		
		val fragmentContext = this.context
		// Buffers 50 s at minimum and maximum, needs 0.5 s to start playback and 5 s after a
		// rebuffer, and prefers time over size limits; extension renderers are off. Without a
		// context the player stays null, and every player?. call does nothing.
		player = if (fragmentContext != null) {
			SimpleExoPlayer.Builder(
				fragmentContext,
				DefaultRenderersFactory(fragmentContext)
					.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF)
			).setLoadControl(
				DefaultLoadControl.Builder()
					.setPrioritizeTimeOverSizeThresholds(true)
					.setBufferDurationsMs(
						50000,
						50000,
						500,
						5000
					)
					.build()
			)
				.setTrackSelector(trackSelector)
				.build()
				.apply {
					playWhenReady = true
					addListener(playerEventListener)
					addAnalyticsListener(analyticsListener)
					// Passing true lets the player manage audio focus itself.
					setAudioAttributes(AudioAttributes.DEFAULT, true)
				}
		} else {
			null
		}
		// Restores a mute set earlier through the shared PlayerOverlay state.
		if (PlayerOverlay.State.muted) {
			setMuted(true)
		}
	}
	
	companion object {
		
		/**
		 * Shared by all instances for the life of the process.
		 */
		private var networkToastShown = false
	}
}
