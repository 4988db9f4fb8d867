/*
 * Drives a danmaku view held only weakly, so every view-dependent call does nothing once the view
 * is unset or collected. init configures the shared DanmakuContext, with avatar loading for tagged
 * items, and prepares the view with a parser built from the XML. start records the position
 * supplier and marks the player ready, and whichever of start and the view's onPrepared callback
 * runs second calls startAt, with both guarded by a lock on this player. pause and resume go
 * through a Handler whose sync message checks the view again every 200 ms until its paused state
 * matches the requested one.
 */
package media.ake.showfun.video.player.danmu

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.text.Spanned
import app.shared.core.video.player.danmu.DanMuItem
import common.lib.core.util.DisplayUtil
import com.facebook.fresco.helper.Phoenix
import com.facebook.fresco.helper.listener.IResult
import com.bravovio.danmuku.model.android.DanmakuContext
import library.common.danmaku.controller.DanmakuView
import library.common.danmaku.controller.DrawHandler
import library.common.danmaku.model.Danmaku
import library.common.danmaku.model.DanmakuTimer
import library.common.danmaku.model.Danmakus
import library.common.danmaku.model.impl.BaseCacheStuffer
import library.common.danmaku.model.impl.DanmakuList
import library.common.danmaku.parser.DanmakuParser
import library.common.danmaku.parser.DataSource
import library.common.thread.ThreadUtils
import java.lang.ref.WeakReference
import media.ake.showfun.manager.AccountManager

open class VideoDanMuPlayer(val context: Context) {
  /**
   * Stays null until setView; the weak reference keeps this player from holding the view alive.
   */
  private var view: WeakReference<DanmakuView?>? = null
  /**
   * Set by start; read together with prepared under the lock on this player.
   */
  private var ready = false
  /**
   * Set when the view reports onPrepared.
   */
  private var prepared = false
  /**
   * Gives the host playback position used by startAt; returns 0 until start replaces it.
   */
  private var getCurrentPos: () -> Long = { 0L }

  private val handler: Handler by lazy {
    // The last requested state lives in this lazy initializer's closure and is shared by all
    // messages.
    var paused = false
    Handler(Handler.Callback {
      val danMuView = view?.get()
      when (it.what) {
        MSG_DAN_PAUSE -> {
          paused = true
          danMuView?.pause()
          // Check again after 200 ms in case the view did not take the pause yet.
          handler.sendEmptyMessageDelayed(MSG_DAN_SYNC, 200)
        }
        MSG_DAN_RESUME -> {
          paused = false
          danMuView?.resume()
          handler.sendEmptyMessageDelayed(MSG_DAN_SYNC, 200)
        }
        MSG_DAN_SYNC -> {
          // keep the view's paused state in line with the requested one
          if (danMuView != null && danMuView.isPrepared()) {
            if (paused) {
              if (!danMuView.isPaused()) {
                danMuView.pause()
                // Reschedules until the states agree, so repeated checks end once the view reports
                // the requested state.
                handler.sendEmptyMessageDelayed(MSG_DAN_SYNC, 200)
              }
            } else {
              if (danMuView.isPaused()) {
                danMuView.resume()
                handler.sendEmptyMessageDelayed(MSG_DAN_SYNC, 200)
              }
            }
          }
        }
      }
      true
    })
  }

  /**
   * One context is shared by init, addDanMu and the parser, so the settings from init apply to
   * added items.
   */
  private val danMuContext by lazy {
    DanmakuContext.create()
  }

  open fun addDanMu(danMuItem: DanMuItem, sendBySelf: Boolean) {
    view?.get()?.run {
      val danmaku = DanMuParser.createAvatarDanMu(danMuContext, this@VideoDanMuPlayer.context.resources, danMuItem)
      val posTime = currentTime
      // Scheduled one second after the view's clock, for example currentTime 5000 gives 6000 ms.
      danmaku.setTime(posTime + 1000)
      addDanmaku(danmaku)
    }
  }

  fun setView(danmakuView: DanmakuView?) {
    view = WeakReference(danmakuView)
  }

  /**
   * Dropping queued messages keeps an older pause or resume or a pending sync from undoing a newer
   * request.
   */
  fun clearMessages() {
    handler.removeMessages(MSG_DAN_PAUSE)
    handler.removeMessages(MSG_DAN_SYNC)
    handler.removeMessages(MSG_DAN_RESUME)
  }

  fun createDataSource(xml: String?): DanmakuParser {
    // Null or empty XML gives a parser that returns an empty list, so the view still prepares with
    // no items.
    return if (xml.isNullOrEmpty()) {
      object : DanmakuParser() {
        override fun parse() = DanmakuList()
      }
    } else DanMuParser(context).apply {
      load(object : DataSource<String> {
        override fun release() {
          // ignored
        }

        override fun data(): String {
          return xml
        }
      })
    }
  }

  open fun prepare() {
    view?.get()?.run {
      clear()
    }
  }

  open fun init(xml: String?) {
    val danMuView = view?.get()
    val maxLinesPair = HashMap<Int, Int>()
    maxLinesPair[1] = 10

    val overlappingEnablePair = HashMap<Int, Boolean>()
    overlappingEnablePair[1] = true;

    danMuContext.setDanmakuStyle(1, 3f)
    danMuContext.setDuplicateMergingEnabled(false)
    danMuContext.setScrollSpeedFactor(1.2f)
    danMuContext.setMaximumLines(maxLinesPair)
    danMuContext.preventOverlapping(overlappingEnablePair)
    danMuContext.setDanmakuMargin(40)

    danMuContext.setCacheStuffer(UserDanMuStuffer(context), object : BaseCacheStuffer.DanmakuEventAdapter() {
      override fun releaseResource(danmaku: Danmaku?) {
      }

      override fun prepareDrawing(danmaku: Danmaku, fromWorkerThread: Boolean) {
        // Only Spanned texts tagged with a DanMuItem get an avatar, and it is the signed-in
        // account's avatar, not one taken from the item.
        if (danmaku.text is Spanned) {
          val item = danmaku.tag as? DanMuItem
          if (item != null) {
            AccountManager.getUserInfo()?.avatarUrl?.let { avatar ->
              if (avatar.isNotEmpty()) {
                Phoenix.with(context)
                    .setUrl(avatar)
                    .setWidth(DisplayUtil.dpToPx(22f))
                    .setHeight(DisplayUtil.dpToPx(22f))
                    .setCircleBitmap(true)
                    .setResult(object : IResult<Bitmap> {
                      override fun onResult(result: Bitmap) {
                        // The text is rebuilt from the item's content pieces, with a null piece
                        // counted as empty, and the 22 dp circle bitmap.
                        danmaku.text = DanMuParser.createAvatarText(BitmapDrawable(context.resources, result),
                            item.content?.joinToString(separator = "") { it.text ?: "" })
                        // Uses the view captured when init ran, not the current reference.
                        danMuView?.invalidateDanmaku(danmaku, false)
                      }
                    }).load()
              }
            }
          }
        }
      }
    })

    danMuView?.run {
      setCallback(object : DrawHandler.DanmakuCallback {
        override fun onPrepared() {
          // Shares the lock with start: if start ran first, ready is true here and startAt is
          // posted; otherwise start calls it later.
          synchronized(this@VideoDanMuPlayer) {
            prepared = true
            if (ready) {
              ThreadUtils.post {
                this@run.startAt(getCurrentPos())
              }
            }
          }
        }

        override fun onTimerUpdated(timer: DanmakuTimer?) {
        }

        override fun onDanmakuShown(danmaku: Danmaku?) {
        }

        override fun onDrawingFinished() {
        }
      })
      setOnDanmakuClickListener(object : DanmakuView.OnDanmakuClickListener {
        override fun onDanmakuClick(danmakus: Danmakus): Boolean {
          // A click is consumed only when the clicked set has a last item.
          return danmakus.last() != null
        }

        override fun onViewClick(view: DanmakuView?): Boolean {
          return false
        }

        override fun onDanmakuLongClick(danmakus: Danmakus?): Boolean {
          return false
        }
      })
      // The callback is set first so that onPrepared reaches it.
      prepare(createDataSource(xml), danMuContext)
      enableDrawingCache(true)
      showFps(false)
    }
  }

  fun isReady(): Boolean {
    return ready
  }

  open fun pause() {
    view?.get()?.let {
      clearMessages()
      handler.sendEmptyMessage(MSG_DAN_PAUSE)
    }
  }

  /**
   * If the view is not prepared yet, only the supplier is stored and onPrepared starts playback.
   */
  fun start(getCurrentPos: () -> Long) {
    synchronized(this) {
      ready = true
      this.getCurrentPos = getCurrentPos
      if (prepared) {
        view?.get()?.startAt(getCurrentPos())
      }
    }
  }

  open fun release() {
    view?.get()?.release()
    // After this, calls do nothing until setView is called again.
    view?.clear()
  }

  open fun resume() {
    view?.get()?.let {
      clearMessages()
      handler.sendEmptyMessage(MSG_DAN_RESUME)
    }
  }

  open fun seekTo(position: Long) {
    view?.get()?.let {
      // Seeks before preparation are dropped, not queued.
      if (it.isPrepared()) {
        it.seekTo(position)
      }
    }
  }

  open fun show() {
    view?.get()?.show()
  }

  open fun hide() {
    view?.get()?.hide()
  }

  companion object {
    private const val MSG_DAN_PAUSE = 10001
    private const val MSG_DAN_RESUME = 10002
    private const val MSG_DAN_SYNC = 10003
  }
}
