/*
 * Drives a danmaku player for video playback. It loads a comment list off the main thread, feeds
 * it to a lazily built DanmakuPlayer, and keeps two RenderConfig objects: one for portrait and one
 * for every other orientation, picked by the device orientation at each call. Most changes replace
 * or mutate those configs and then push the current one to the player with updateConfig. Playback
 * resumes only after setPosProvider has marked the presenter started, and the position it supplies
 * is used to seek once loading finishes. Touching a danmaku dims them all, and touching empty
 * space restores them.
 */
package app.danmu

import android.content.Context
import android.content.res.Configuration
import android.graphics.RectF
import android.view.MotionEvent
import android.view.ViewConfiguration
import app.account2.UserSession
import app.util2.DensityUtil
import app.danmaku.render.RoutingRenderer
import app.danmaku.render.TextRenderer
import app.danmu.filter.ColorFilter
import app.danmu.filter.FilterBase
import app.danmu.filter.PositionFilter
import app.danmu.filter.RepeatFilter
import app.danmu.filter.TextFilter
import app.danmu.filter.TimeFilter
import app.danmu.filter.TypeFilter
import app.flags.RenderConfig
import app.player.model.DanMuItemBase
import app.player.model.DanMuRenderItem
import app.player3.DanmuSwitch
import com.kuaishou.akdanmaku.ui.DanmakuPlayer
import com.kuaishou.akdanmaku.ui.DanmakuView
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import media.ake.base.player.danmu.DanMuItem
import media.ake.base.player.danmu.filter.DanMuFilterRepository
import danmufilter.DanMuTextFilter

open class DanmuPresenter(
    private val context: Context,
) {
    private var started = false

    /**
     * Items with mode 4, which sendDanmu uses, go to the avatar drawer and all others to
     * TextRenderer. The drawer's callback rebuilds both layouts and pushes the active config
     * again.
     */
    private val engineLazy = lazy {
        RoutingRenderer(
            TextRenderer(),
            4 to DanMuAvatarDrawer(context) {
                rebuildConfigs()
                view?.updateConfig(currentConfig())
            }
        )
    }

    /**
     * Built on first access of view, so any use of view also forces creation of engine.
     */
    private val viewLazy = lazy { DanmakuPlayer(engine) }

    private var viewRef: WeakReference<DanmakuView>? = null
    private val engine get() = engineLazy.value
    private val view: DanmakuPlayer? get() = viewLazy.value
    private val touchRect = RectF()
    private var lastSelected: DanMuRenderItem? = null
    private var isPlaying: Boolean = false
    private var posProvider: () -> Long = { 0L }
    private var itemMap: Map<Long, FilterBase> = emptyMap()
    private var isPrepared: Boolean = false
    private var loadJob: Job? = null

    /**
     * One instance shared by both configs' filter lists, so words added through addFilter or
     * applyFilters affect both orientations. Its predicate is true only for 0L; null gives false.
     */
    private val textFilter = TextFilter { l: Long? ->
        l != null && l == 0L
    }

    private var portraitConfig = RenderConfig().apply {
        filters = createFilters()
        itemMap = filters.associateBy { it.key() }
        extraFilters = createEmptyItems()
        fontScale = 0.8f
        speed = 0.5f
        // Only portrait leaves room for the status bar; landscape uses 0.
        topOffset = statusBarHeight()
        visible = DanmuSwitch.INSTANCE.isDanmuEnabled()
    }

    private var landscapeConfig = RenderConfig().apply {
        filters = createFilters()
        itemMap = filters.associateBy { it.key() }
        extraFilters = createEmptyItems()
        fontScale = 0.8f
        speed = 0.5f
        topOffset = 0
        visible = DanmuSwitch.INSTANCE.isDanmuEnabled()
    }

    private fun addItem(item: DanMuItemBase) {
        view?.obtainItem(item)?.let { view?.send(it) }
    }

    private fun applyFullScreen(fullScreen: Boolean) {
        setFullScreenFlag(fullScreen)
        view?.updateConfig(currentConfig())
    }

    private fun resumeView() {
        if (started) {
            isPlaying = true
            view?.start(currentConfig())
        }
    }

    private fun seekAndResume(time: Long) {
        if (started) {
            resumeView()
            seek(time)
        }
    }

    private fun setAlphaAll(alpha: Float) {
        // Both configs are replaced by copies here, whereas setVisible mutates them in place.
        portraitConfig = portraitConfig.copy(alpha = alpha)
        landscapeConfig = landscapeConfig.copy(alpha = alpha)
    }

    private fun clearTracks() {
        portraitConfig.refresh()
        landscapeConfig.refresh()
    }

    /**
     * Called from the avatar drawer callback; resets and re-prepares the layout on fresh copies of
     * both configs.
     */
    private fun rebuildConfigs() {
        portraitConfig = portraitConfig.copy().apply {
            resetLayout()
            prepareLayout()
        }

        landscapeConfig = landscapeConfig.copy().apply {
            resetLayout()
            prepareLayout()
        }
    }

    private fun setFullScreenFlag(fullScreen: Boolean) {
        portraitConfig = portraitConfig.copy(fullScreen = fullScreen)
        landscapeConfig = landscapeConfig.copy(fullScreen = fullScreen)
    }

    private fun createFilters(): List<FilterBase> {
        return listOf(
            TypeFilter(),
            ColorFilter(),
            PositionFilter(),
            RepeatFilter(),
            textFilter,
            TimeFilter()
        )
    }

    private fun createEmptyItems(): List<TextFilter> {
        return emptyList()
    }

    private fun currentConfig(): RenderConfig {
        // Any orientation other than portrait, including undefined, selects the landscape config.
        return if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            portraitConfig
        } else {
            landscapeConfig
        }
    }

    private fun statusBarHeight(): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier returns 0 when the resource is absent, giving a height of 0.
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    private fun applyFilters() {
        for (item in DanMuFilterRepository.getFilters()) {
            item.text?.let {
                textFilter.add(it)
            }
        }
    }

    /**
     * Despite the name, this returns the loaded danmaku list. Before loading, it copies the
     * repository's text rules into textFilter. It runs on IO and sets isPrepared once loading
     * completes.
     */
    private suspend fun fetchFilters(episodeId: String?): List<DanMuItemBase>? {
        return withContext(Dispatchers.IO) {
            applyFilters()
            val filters = DanMuListLoader(episodeId).loadDanMus()
            isPrepared = true
            filters
        }
    }

    fun attachView(view: DanmakuView?) {
        if (view == null) return
        viewRef = WeakReference(view)
        this.view?.bindView(view)
    }

    open fun loadDanmu(episodeId: String?) {
        // The job is kept so release can cancel it. A null list leaves the player's data
        // unchanged, and the seek happens only if setPosProvider was called before loading
        // finished.
        loadJob = GlobalScope.launch(Dispatchers.Main) {
            val filters = fetchFilters(episodeId)
            if (filters != null) {
                view?.updateData(filters)
            }
            if (isStarted()) {
                seekAndResume(posProvider())
            }
        }
    }

    fun setPosProvider(getCurrentPos: () -> Long) {
        this.posProvider = getCurrentPos
        // This is the only place started becomes true, which unlocks resume and seekAndResume.
        started = true
    }

    open fun seek(time: Long) {
        view?.seekTo(time)
    }

    open fun sendDanmu(danMuItem: DanMuItem, showDanmu: Boolean) {
        // Falls back to 500 ms when no player time is available. Null content gives empty text,
        // and null segments contribute nothing.
        val time = view?.getCurrentTimeMs() ?: 500L
        val text = danMuItem.content?.joinToString("") { it.text ?: "" } ?: ""
        addItem(
            DanMuItemBase(
                id = -1L,
                time,
                text,
                avatar = UserSession.getInstance().imageUrl ?: "",
                color = 1,
                textSize = DensityUtil.dpToPx(16f),
                type = -1,
                mode = 4,
                repeatCount = 1,
            )
        )
    }

    fun getSelectedItem(): DanMuRenderItem? {
        return lastSelected
    }

    fun isStarted(): Boolean {
        return started
    }

    fun onConfigurationChanged(newConfig: Configuration) {
        view?.updateConfig(currentConfig())
    }

    fun onTouchEvent(e: MotionEvent): Boolean {
        // The hit area is a square of twice the touch slop around the touch point. Tapping an item
        // at alpha 1 dims everything to 0.3 and returns true. Tapping empty space while dimmed
        // restores 1 and returns true. Tapping empty space at alpha 1 returns false. Tapping an
        // item while dimmed returns true without change.
        val slop = ViewConfiguration.get(context).scaledTouchSlop.toFloat()
        touchRect.set(
            e.x - slop,
            e.y - slop,
            e.x + slop,
            e.y + slop
        )

        var hit = view?.hitTest(touchRect)?.firstOrNull()
        // hold receives the hit or null, so a miss releases any held item.
        view?.hold(hit)
        lastSelected = hit

        if (hit == null && currentConfig().alpha != 1f) {
            setAlphaAll(1f)
            view?.updateConfig(currentConfig())
            return true
        }

        if (hit != null && currentConfig().alpha == 1f) {
            setAlphaAll(0.3f)
            view?.updateConfig(currentConfig())
            return true
        }

        return hit != null
    }

    /** Shows or hides the danmaku in both orientations. */
    fun setVisible(visible: Boolean) {
        portraitConfig.visible = visible
        landscapeConfig.visible = visible
        view?.updateConfig(currentConfig())
    }

    open fun show() {
        applyFullScreen(true)
    }

    open fun hide() {
        applyFullScreen(false)
    }

    fun resetTransparency() {
        view?.hold(null)
        if (currentConfig().alpha != 1f) {
            setAlphaAll(1f)
            view?.updateConfig(currentConfig())
        }
    }

    fun addFilter(danMuTextFilter: DanMuTextFilter): Boolean {
        // A filter without text changes nothing and returns false; otherwise both configs are
        // refreshed so the new rule applies.
        danMuTextFilter.text?.let {
            textFilter.add(it)
            clearTracks()
            view?.updateConfig(currentConfig())
            return true
        }
        return false
    }

    open fun release() {
        // Cancels any pending load started by loadDanmu before the player is released.
        loadJob?.cancel()
        viewRef?.clear()
        view?.release()
    }

    open fun resume() {
        if (started) {
            resumeView()
        }
    }

    open fun pause() {
        // Unlike resume, pausing does not depend on started.
        isPlaying = false
        view?.pause()
    }
}
