/*
 * Shows a small action popup next to a tapped danmu item, centred horizontally under the item's
 * rect, and forwards the seek, copy and report buttons to a Listener. showAnchored opens the popup
 * and updatePosition moves it as the item moves. Both store the item that the buttons act on and
 * restart a five-second auto-close timer. The timer runs through a main-looper Handler keyed on
 * message 10001. dismiss cancels that timer, clears the stored item and notifies the listener, so
 * every way of closing ends in the same cleanup.
 */
package app.danmu

import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import app.util2.DensityUtil
import app.player.model.DanMuRenderItem
import media.ake.base.player.R
import media.ake.base.player.danmu.DanMuPopupWindowViewGroup

/**
 * 弹幕的操作窗口
 */
class DanMuPopupWindow(
    private val context: Context,
    listener: Listener?,
) : PopupWindow(
    /*contentView = */LayoutInflater.from(context).inflate(R.layout.danmu_popup_window, null),
    /*width       = */ViewGroup.LayoutParams.WRAP_CONTENT,
    /*height      = */ViewGroup.LayoutParams.WRAP_CONTENT,
    /*focusable   = */true
) {
    
    // 收到 10001 消息时关闭窗口
    private val handler = Handler(Looper.getMainLooper()) { msg ->
        if (msg.what == 10001) {
            dismiss()
        }
        true
    }
    private var listener: Listener? = listener
    /**
     * This fixed width is also used to centre the popup: x = rect centre − popupWidth / 2.
     */
    private val popupWidth = DensityUtil.dpToPx(150f)
    private val contentGroup by lazy { contentView.findViewById<DanMuPopupWindowViewGroup>(R.id.j) }
    private val seekButton by lazy { contentView.findViewById<View>(R.id.k) }
    private val copyButton by lazy { contentView.findViewById<View>(R.id.h) }
    private val reportButton by lazy { contentView.findViewById<View>(R.id.f) }
    /**
     * Set by showAnchored and updatePosition and cleared by dismiss, so a click after closing only
     * dismisses.
     */
    private var currentItem: DanMuRenderItem? = null
    
    init {
        // These flags override the focusable value passed to the superclass, so the popup takes no
        // focus; touches inside it still reach the buttons.
        isFocusable = false
        isOutsideTouchable = false
        isTouchable = true
        width = popupWidth
        update()
        seekButton.setOnClickListener { view ->
            currentItem?.data?.let { item ->
                this.listener?.onSeek(item.id)
            }
            // Every button dismisses even when no item is stored, which also stops the timer and
            // fires onDismiss.
            dismiss()
        }
        copyButton.setOnClickListener { view ->
            currentItem?.data?.let { item ->
                item.content.let { text ->
                    this.listener?.onCopy(text)
                }
            }
            dismiss()
        }
        reportButton.setOnClickListener { view ->
            currentItem?.data?.let { item ->
                item.content.let { text ->
                    this.listener?.onReport(currentItem?.data?.playTime, currentItem?.data?.id, text)
                }
            }
            dismiss()
        }
    }
    
    override fun dismiss() {
        // Cancelling the pending close first keeps the timer from calling dismiss again later and
        // firing onDismiss a second time.
        handler.removeMessages(10001)
        super.dismiss()
        currentItem = null
        listener?.onDismiss()
    }
    
    fun showAnchored(
        parent: View?,
        item: DanMuRenderItem?,
        anchorOffsetY: Int
    ) {
        // Without an item or rect the popup is neither shown nor moved, yet the item is still
        // stored and the timer restarted below.
        item?.rect?.let { rectf ->
            contentGroup.setDanMuRect(parent?.measuredWidth ?: 0, rectf)
            // For a rect with centreX 400 and bottom 300, anchorOffsetY 20 and a popupWidth of 450
            // px, the left edge lands at x 175 and the top at y 320. In portrait these offsets are
            // relative to the parent as a drop-down anchor; otherwise they are window coordinates.
            if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                showAsDropDown(
                    parent,
                    rectf.centerX().toInt() - popupWidth / 2,
                    rectf.bottom.toInt() + anchorOffsetY,
                    Gravity.LEFT or Gravity.TOP
                )
            } else {
                showAtLocation(
                    parent,
                    Gravity.LEFT or Gravity.TOP,
                    rectf.centerX().toInt() - popupWidth / 2,
                    rectf.bottom.toInt() + anchorOffsetY
                )
            }
        }
        currentItem = item
        // 5 秒后自动关闭
        handler.removeMessages(10001)
        // Because the previous close was removed just before, only one close is ever pending, and
        // each call grants a fresh five seconds.
        handler.sendEmptyMessageDelayed(10001, 5000L)
    }
    
    /**
     * Uses the same placement maths as showAnchored. It repositions an open popup and does not
     * reopen a closed one.
     */
    fun updatePosition(
        parent: View?,
        item: DanMuRenderItem?,
        anchorOffsetY: Int
    ) {
        item?.rect?.let { rectf ->
            contentGroup.setDanMuRect(parent?.measuredWidth ?: 0, rectf)
            if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                update(
                    parent,
                    rectf.centerX().toInt() - popupWidth / 2,
                    rectf.bottom.toInt() + anchorOffsetY,
                    popupWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            } else {
                // The trailing true forces the update even when position and size appear
                // unchanged.
                update(
                    rectf.centerX().toInt() - popupWidth / 2,
                    rectf.bottom.toInt() + anchorOffsetY,
                    popupWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    true
                )
            }
        }
        currentItem = item
        // 5 秒后自动关闭
        handler.removeMessages(10001)
        handler.sendEmptyMessageDelayed(10001, 5000L)
    }
    
    /**
     * Callbacks for the three buttons, plus onDismiss, which fires on every dismiss call,
     * including the auto-close.
     */
    interface Listener {
        fun onCopy(text: String)
        fun onSeek(id: Long)
        fun onReport(time: Long?, id: Long?, text: String?)
        fun onDismiss()
    }
}
