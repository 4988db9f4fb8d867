/*
 * Sizes this frame to a width/height ratio set through setVideoAspectRatio, measuring again with
 * exact specs when the normal measured box is off from that ratio by more than 1%. Each measure
 * pass that has a ratio posts the shared AspectRatioUpdater, which later hands a mode and an
 * offset flag to the registered listener once and then drops it. A ratio of zero or below keeps
 * the normal measure and reports nothing.
 */
package media.ake.showfun.video.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import kotlin.math.abs

class VideoCustomRatioFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * Width divided by height; 0 means no ratio is set, so onMeasure stops after the normal pass.
     */
    private var aspectRatio = 0f
    private var aspectRatioListener: AspectRatioListener? = null

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (aspectRatio <= 0) {
            return
        }

        val height = measuredHeight
        val selfWidthHeightRatio = measuredWidth.toFloat() / measuredHeight
        // Example: ratio 16/9 (about 1.78) in a 1080x1920 box gives a self ratio of 0.5625 and a
        // normalRatio of about 3.16, so the box gets measured again.
        val normalRatio = aspectRatio / selfWidthHeightRatio

        // Within 1% the first measure stands and mode 1 is reported with no offset.
        if (!(abs(normalRatio - 1) <= 0.01f)) {
            var exactlyMeasureSpecHeight = 0
            var exactlyMeasureSpecWidth = 0
            // 1: normal, 2: the video fitted to the width is shorter than the view, so the full height is used
            var mode = 1

            var minusRight = false
            if (aspectRatio < 1.0f) {
                // Portrait video fitted to the width: ratio 0.75 in 1080x1920 gives 1440, below
                // 1920, so mode 2; ratio 0.5 gives 2160 and stays mode 1. The size stays the
                // measured box either way.
                val videoHeight = (measuredWidth / aspectRatio).toInt()
                exactlyMeasureSpecHeight = measuredHeight
                exactlyMeasureSpecWidth = measuredWidth
                if (videoHeight < height) {
                    minusRight = height != videoHeight
                    mode = 2
                    exactlyMeasureSpecWidth = measuredWidth
                    exactlyMeasureSpecHeight = measuredHeight
                }
            } else if (aspectRatio < selfWidthHeightRatio) {
                // A wide video in a still wider view keeps the full height and takes the fitted width.
                exactlyMeasureSpecHeight = measuredHeight
                exactlyMeasureSpecWidth = (measuredHeight * aspectRatio).toInt()
            } else {
                // Example: 1080 / (16/9) = 607.5, truncated to a 607-pixel-high box that keeps the
                // full width.
                exactlyMeasureSpecHeight = (measuredWidth / aspectRatio).toInt()
                exactlyMeasureSpecWidth = measuredWidth
            }
            // The update is queued before the second measure, and the listener only runs later
            // from the message queue.
            updater.requestUpdate(aspectRatio, mode, minusRight)
            super.onMeasure(
                View.MeasureSpec.makeMeasureSpec(exactlyMeasureSpecWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(exactlyMeasureSpecHeight, View.MeasureSpec.EXACTLY)
            )
        } else {
            updater.requestUpdate(aspectRatio, 1, false)
        }
    }

    fun setAspectRatioListener(listener: AspectRatioListener?) {
        aspectRatioListener = listener
    }

    /**
     * 宽高比
     */
    fun setVideoAspectRatio(widthHeightRatio: Float) {
        // Setting the same ratio again causes no new layout pass.
        if (aspectRatio != widthHeightRatio) {
            aspectRatio = widthHeightRatio
            requestLayout()
        }
    }

    /**
     * One instance is posted again on every measure pass, so queued runs read whatever mode and
     * flag the latest requestUpdate stored.
     */
    private val updater = AspectRatioUpdater()
    private inner class AspectRatioUpdater : Runnable {
        private var mode = 1
        private var minusXOffset = false

        fun requestUpdate(ratio: Float, updateModel: Int, minusXOffset: Boolean) {
            this.mode = updateModel
            this.minusXOffset = minusXOffset
            post(this)
        }

        override fun run() {
            aspectRatioListener?.onRatioChanged(mode, minusXOffset)
            // The listener is cleared after its first delivery, so later passes report nothing
            // until setAspectRatioListener is called again.
            aspectRatioListener = null
        }
    }

    interface AspectRatioListener {
        fun onRatioChanged(mode: Int, minusXOffset: Boolean)
    }
}
