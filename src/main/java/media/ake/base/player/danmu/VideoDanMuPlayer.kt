/*
 * Drives a danmaku (scrolling comment) overlay for video playback: it fetches a video's comments
 * on a background thread, screens them with a shared blocked-word filter, and feeds them to a
 * lazily created player engine. Portrait and landscape configs are kept side by side, and every
 * setter rebuilds both with copy. Except in setOpacity, the config for the current orientation is
 * then pushed to the player. Playback control writes directly into the engine's timer fields,
 * which hold nanoseconds.
 */
package media.ake.base.player.danmu

import android.content.Context
import android.content.res.Configuration.ORIENTATION_PORTRAIT
import android.graphics.RectF
import android.view.Choreographer
import api.DanMuService
import b5.g_2
import b5.h_2
import b5.i_2
import com.adcolony.sdk.x0_2
import com.kuaishou.akdanmaku.ecs.system.DanmakuSystem
import com.kuaishou.akdanmaku.render.SimpleRenderer
import com.kuaishou.akdanmaku.ui.DanmakuView
import com.sysato.comic.account.model.UserInfo
import com.bravovio.context.AppContext
import j5.c_2
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import media.ake.base.player.danmu.filter.DanMuFilterDatabase
import model.DanMuData
import network.RetrofitHolder
import preference.PreferenceUtils

class VideoDanMuPlayer(private val context: Context) {

    /**
     * Held weakly; release clears it.
     */
    var viewRef: WeakReference<DanmakuView>? = null
    var currentItem: v4.a_2? = null
    var enabled: Boolean = false
    private val visibleRect = RectF()
    /**
     * Defaults to 0 until the host assigns it; init reads it after loading and hands it to seekTo,
     * which treats it as milliseconds.
     */
    var getCurrentPos: () -> Long = { 0 }
    /**
     * One instance sits in both configs' filter lists, so words parserDanMu adds to its c
     * collection reach portrait and landscape alike; the lambda is true only for 0L.
     */
    private var mBlockedTextFilter: b5.a_2 = b5.a_2 { it: Long? ->
        it == 0L
    }
    private var filterMap: Map<Int, b5.b_2> = emptyMap()

    /**
     * h receives the status bar height in pixels, or 0 when the resource id is not found; l is
     * true when the stored switch state is 1, which is also the default.
     */
    private var portraitConfig = s4.a_2().apply {
        val filters = createFilters()
        v = filters
        // filters indexed by their key; the map is not kept
        filters.associateBy { it.a }
        w = listOf()
        e = 0.8f
        g = 0.5f
        val statusBarId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        h = if (statusBarId > 0) context.resources.getDimensionPixelSize(statusBarId) else 0
        l = PreferenceUtils.getInt("video_preferences", "video_danmu_switch_state", 1) == 1
    }

    private var landscapeConfig = s4.a_2().apply {
        val filters = createFilters()
        v = filters
        // filters indexed by their key; the map is not kept
        filters.associateBy { it.a }
        w = listOf()
        e = 0.8f
        g = 0.5f
        h = 0
        l = PreferenceUtils.getInt("video_preferences", "video_danmu_switch_state", 1) == 1
    }

    /**
     * Builds a fresh list on each call, but the fifth entry is always the same mBlockedTextFilter
     * instance.
     */
    private fun createFilters(): List<b5.b_2> = listOf(
        h_2(),
        g_2(),
        i_2(),
        b5.e_2(),
        mBlockedTextFilter,
        b5.d_2()
    )


    /**
     * The avatar renderer's callback rebuilds both configs, calling f() and e() on each copy, then
     * pushes the one for the current orientation.
     */
    private val renderer: Lazy<c_2> = lazy{
        c_2(
            SimpleRenderer(),
            4 to UserAvatarRenderer(context){
                portraitConfig = portraitConfig.copy().apply { f(); e() }
                landscapeConfig = landscapeConfig.copy().apply { f(); e() }

                getDanmakuPlayer()?.f(getCurrentConfig())
            }
        )
    }

    /**
     * Creating the player is what first forces the renderer to be built.
     */
    private val danmakuPlayer: Lazy<com.kuaishou.akdanmaku.ui.a_2?> = lazy{
        com.kuaishou.akdanmaku.ui.a_2(renderer.value)
    }

    fun addDanMuItem(
        danMuItem:DanMuData
    ){
        // Falls back to 500 when the player or its timer chain is null.
        val currentPosition:Long = getDanmakuPlayer()?.b?.k?.a() ?: 500L
        // Segments are joined with no separator; null text counts as empty, and null segments give
        // "".
        val textContent = danMuItem.segments?.joinToString("") {
                it.text ?: ""
            } ?: ""
        val textSize: Int = x0_2.s(16f)
        // The avatar is the current user's image URL, or empty when it is null.
        val danmakuContent = v4.b_2(
            -1L,
            currentPosition,
            textContent,
            UserInfo.newInstance().mImageUrl ?: "",
            1,
            textSize,
            -1,
            1,
            4,
            1
        )
        // When e returns null, nothing is added.
        getDanmakuPlayer()
            ?.e(danmakuContent)
            ?.let {
                getDanmakuPlayer()?.c()?.addItem(it)
            }
    }

    fun getCurrentConfig(): s4.a_2{
        // Any orientation other than portrait uses landscapeConfig.
        return if(context.resources.configuration.orientation == ORIENTATION_PORTRAIT){
            portraitConfig
        }else{
            landscapeConfig
        }
    }

    fun init(id:String?){
        // Starts on the main thread; parserDanMu moves its own database and network work to IO.
        GlobalScope.launch(Dispatchers.Main) {
            val danMuList = parserDanMu(id)
            danMuList?.let{
                getDanmakuPlayer()?.let { danmakuPlayer->
                    val items = danMuList.map {
                        danmakuPlayer.e(it)
                    }
                    danmakuPlayer.c()?.addItems(items)
                }
            }
            if(enabled){
                // The provider position is read first, then resume runs, then seekTo, so playback
                // lands on the host's position rather than the engine's own.
                val providerPosition = getCurrentPos()
                if(enabled){
                    resume()
                    seekTo(providerPosition)
                }
            }
        }
    }

    suspend fun parserDanMu(id:String?): List<v4.b_2>? {
        var result: List<v4.b_2>? = null
        withContext(Dispatchers.IO){
            val currentVideoWords = DanMuFilterDatabase.getInstance(AppContext.getContext()).filterDao().getFilters()
            currentVideoWords.forEach {
                it.word?.let {
                    mBlockedTextFilter.c.add(it)
                }

            }
            val danMuConverter = DanMuConverter(id)
            result = ArrayList<v4.b_2>().apply {
                // On an exception the list keeps whatever was added before it, so the caller gets
                // a partial or empty list rather than null.
                try{
                    val body = RetrofitHolder.getInstance()
                        .createService(DanMuService::class.java)
                        .list(id.toString())
                        .execute().body()

                    body?.danMuList()?.forEach {
                        add(danMuConverter.convert(it))
                    }

                }catch (e:Exception){}
            }
        }
        return result
    }

    fun getDanmakuPlayer(): com.kuaishou.akdanmaku.ui.a_2? = danmakuPlayer.value

    fun pause(){
        // Sets the same timer flag that resume clears.
        getDanmakuPlayer()?.b?.k?.c = true
    }

    fun release(){
        viewRef?.clear()
        getDanmakuPlayer()?.let { player ->
            if (!player.l) {
                player.l = true
                player.a().removeCallbacksAndMessages(null)
                Choreographer.getInstance().removeFrameCallback(player.e.value)
                player.k = false
                player.b().quitSafely()
                // stop the timer and detach every system from the engine
                val engine = player.b
                engine.k.c = true
                val systems = engine.c.c
                for (system in systems) {
                    engine.c.a(system)
                }
            }
        }
    }




    fun seekTo(position: Long){
        getDanmakuPlayer()?.let { player ->
            val newConfig = player.b.b(DanmakuSystem::class.java)?.newConfig
            if (newConfig != null) {
                newConfig.u++
            }
            val engine = player.b
            val timer = engine.k
            // timer values are kept in nanoseconds
            timer.f = Math.max(position, 0L) * 1000000
            timer.a = System.nanoTime()
            timer.d = true
            engine.j.d.h()
            engine.j.d.g()
            engine.j.d.d()
        }
    }

    fun setOverlapEnabled(visible: Boolean){
        // Both orientations are updated, so the setting survives rotation.
        portraitConfig = portraitConfig.copy(l = visible)
        landscapeConfig = landscapeConfig.copy(l = visible)
        getDanmakuPlayer()?.f(getCurrentConfig())
    }


    fun resume(){
        // Does nothing unless enabled.
        if(enabled){
            getDanmakuPlayer()?.let {
                it.f(getCurrentConfig())
                val timer = it.b.k
                // The reading is scaled by 1,000,000 like a millisecond value: 2000 gives f =
                // 2,000,000,000, while the speed b is carried over unchanged.
                val currentTime = timer.a()
                val speed = timer.b
                timer.c = false
                timer.f = currentTime * 1000000
                timer.b = speed
                timer.a = System.nanoTime()
                it.b.k.c = false
                // The k flag limits this to one post until release sets k back to false.
                if (!it.k) {
                    it.k = true
                    it.a().post(com.google.android.exoplayer2.ui.b_2(it, 3))
                }
            }
        }
    }

    /**
     * Nothing is pushed to the player here, so the new opacity applies only when a config is next
     * applied, as in resume or setOverlapEnabled.
     */
    fun setOpacity(opacity: Float){
        portraitConfig = portraitConfig.copy(i = opacity)
        landscapeConfig = landscapeConfig.copy(i = opacity)
    }

}
