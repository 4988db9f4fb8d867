/*
 * Shows a small popup with report, copy and block actions for one danmu item, placed just below
 * the rectangle returned by that item's b() and centred on it horizontally. show() opens the popup
 * and reposition() moves an open one. Both store the item in currentItem and restart a five-second
 * AUTO_DISMISS message, which PopupHandlerCallback handles. Each button reads the stored item,
 * calls the matching DanMuActionListener method and then dismisses, and dismiss() cancels the
 * timer, clears the item and calls onDismiss.
 */
package media.ake.base.player.danmu

import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import com.adcolony.sdk.x0_2

import danmu.PopupHandlerCallback

import media.ake.base.player.R

class DanMuActionPopupWindow(private val context: Context, private var listener: DanMuActionListener?) :
        PopupWindow(
                (LayoutInflater.from(context).inflate(R.layout.layout_danmu_popup_window, null)),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true) {
    /**
     * Set by show() and reposition() and cleared by dismiss(). While it is null the buttons only
     * dismiss. Its a field is cast to DanMuJsonItem, so it must hold one.
     */
    var currentItem: v4.a_2? = null
    private val handler = Handler(Looper.getMainLooper(), PopupHandlerCallback(this))
    private val popUpBg by lazy { contentView.findViewById<DanMuPopupWindowViewGroup>(R.id.danmu_popup_bg) }
    private val reportButton by lazy { contentView.findViewById<View>(R.id.danmu_report) }
    private val copyButton by lazy { contentView.findViewById<View>(R.id.danmu_copy) }
    private val blockButton by lazy { contentView.findViewById<View>(R.id.danmu_block) }
    private val popupWidth: Int = x0_2.s(150F)

    init {
        // The constructor passes focusable as true, and it is turned off here. Together with
        // ignoring outside touches, this means tapping outside does not close the popup.
        isFocusable = false
        isOutsideTouchable = false // 不允许外部点击消失
        isTouchable = true
        // The width is fixed so that popupWidth / 2 can centre the popup over the item.
        this@DanMuActionPopupWindow.width = popupWidth
        this@DanMuActionPopupWindow.update()
        reportButton.setOnClickListener {
            currentItem?.apply {
                val data = this.a as DanMuJsonItem
                listener?.onReport(data.episodeId, data.id, data.content ?: "")
            }
            dismiss()
        }
        copyButton.setOnClickListener {
            currentItem?.apply {
                listener?.onCopy((this.a as DanMuJsonItem).content ?: "")
            }
            dismiss()
        }
        blockButton.setOnClickListener {
            currentItem?.apply {
                listener?.onBlock((this.a as DanMuJsonItem).userId!!)
            }
            dismiss()
        }
    }

    /**
     * Displays the popup window.
     *
     * @param parent The parent view used to position the popup window.
     */
    fun show(parent: View?, item: v4.a_2?) {
        // item must not be null. If its rect is null, nothing is shown, but the item is still
        // stored and the timer still starts.
        val rect = item!!.b()

        rect?.apply {
            popUpBg.layoutFor(parent?.measuredWidth?:0, this)
            val config = context.resources.configuration
            val isPortrait = config.orientation == Configuration.ORIENTATION_PORTRAIT
            // Example: a rect centred at x = 300 with popupWidth 400 gives an x offset of 100, so
            // the popup's middle sits at 300. In portrait the popup is placed relative to parent;
            // in other orientations the same numbers are window coordinates.
            if (isPortrait) showAsDropDown(parent, this.centerX().toInt() - popupWidth / 2, this.bottom.toInt() + DEFAULT_VALUE, Gravity.TOP or Gravity.LEFT)
            else showAtLocation(parent, Gravity.TOP or Gravity.LEFT, this.centerX().toInt() - popupWidth / 2, this.bottom.toInt() + DEFAULT_VALUE)
        }
        currentItem = item
        // Removing first leaves a single pending AUTO_DISMISS, so the five seconds count from the
        // latest call.
        handler.removeMessages(AUTO_DISMISS)
        handler.sendEmptyMessageDelayed(AUTO_DISMISS, 5 * 1000)
    }

    fun reposition(parent: View?, item: v4.a_2?) {
        val rect = item!!.b()
        rect?.apply {
            popUpBg.layoutFor(parent?.measuredWidth?:0, this)
            val config = context.resources.configuration
            val isPortrait = config.orientation == Configuration.ORIENTATION_PORTRAIT
            // update() moves and resizes an already showing popup in place instead of showing it
            // again.
            if (isPortrait) update(parent, this.centerX().toInt() - popupWidth / 2, this.bottom.toInt() + DEFAULT_VALUE, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
             else update(this.centerX().toInt() - popupWidth / 2, this.bottom.toInt() + DEFAULT_VALUE, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        }
        currentItem = item
        handler.removeMessages(AUTO_DISMISS)
        handler.sendEmptyMessageDelayed(AUTO_DISMISS, 5 * 1000)
    }

    override fun dismiss() {
        // The timer is cancelled before closing so a pending AUTO_DISMISS does not arrive after
        // the popup is gone.
        handler.removeMessages(AUTO_DISMISS)
        super.dismiss()
        currentItem = null
        listener?.onDismiss()
    }

    interface DanMuActionListener {
        fun onCopy(content: String)
        fun onBlock(id: Long)
        fun onReport(episodeId: Long?, commentId: Long?, content: String)
        fun onDismiss()
    }

    companion object {
        const val AUTO_DISMISS = 10001
        const val DEFAULT_VALUE = 0
    }
}
