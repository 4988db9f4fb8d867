package media.ake.base.player.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import kotlin.math.abs

class VideoCustomRatioFrameLayout @JvmOverloads constructor(context: Context, attr: AttributeSet? = null) :
        FrameLayout(context, attr) {
    /**
     * Width/height ratio of the video; zero or negative leaves the default FrameLayout measurement
     * untouched.
     */
    private var aspectRatio: Float = 0.toFloat()
    private var listener: AspectRatioListener? = null
    private val ratioRunnable = RatioRunnable()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (aspectRatio <= 0) {
            return
        }
        var targetHeight = measuredHeight
        val layoutRatio = measuredWidth.toFloat() / measuredHeight.toFloat()
        val normalRatio = aspectRatio / layoutRatio
        // We don't want to adjust if the difference is not significant !
        if (abs(normalRatio - 1) <= 0.01f) {
            ratioRunnable.mode = 1
            ratioRunnable.heightBound = false
            post(ratioRunnable)
            return
        }

        val targetWidth: Int
        var mode = 0
        var heightBound = false
        if (aspectRatio >= 1) {//video is wider than screen
            // Fits full width and derives height when the layout is relatively narrower, e.g. width 1080
            // at ratio 16/9 gives height 607; otherwise fits full height and derives width.
            targetWidth = if (aspectRatio >= layoutRatio) measuredWidth else (measuredHeight * aspectRatio).toInt()
            if (aspectRatio >= layoutRatio) targetHeight = (measuredWidth / aspectRatio).toInt()
            mode = 1
        } else {
            //ratio < 1, video is taller compared to the screen
            val desireHeight = (measuredWidth / aspectRatio).toInt()
            if (desireHeight < targetHeight) {
                //desireHeight < target, this is wanted
                targetWidth = measuredWidth
                heightBound = true
                mode = 2
            } else {
                //bigger height, width stays as is
                targetWidth = measuredWidth
                mode = 1
            }
        }
        ratioRunnable.mode = mode
        ratioRunnable.heightBound = heightBound
        post(ratioRunnable)
        // Measures again with EXACTLY specs so children are laid out at the adjusted size.
        super.onMeasure(
                View.MeasureSpec.makeMeasureSpec(targetWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(targetHeight, View.MeasureSpec.EXACTLY)
        )
    }

    fun setVideoAspectRatio(widthHeightRatio: Float) {
        // Skips relayout when the ratio is unchanged.
        if (this.aspectRatio != widthHeightRatio) {
            this.aspectRatio = widthHeightRatio
            requestLayout()
        }
    }

    fun setAspectRatioListener(listener: AspectRatioListener?) {
        this.listener = listener
    }

    interface AspectRatioListener {
        fun onAspectRatioApplied()
    }

    internal inner class RatioRunnable : Runnable {
        var heightBound = false
        var mode = 1

        override fun run() {
            // Clearing the listener makes it fire only once, even if several posted runs are
            // queued.
            listener?.onAspectRatioApplied()
            listener = null
        }
    }
}
