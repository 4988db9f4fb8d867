/*
 * Draws a row of star bitmaps and fills them up to a fractional rating by clipping. setRating
 * turns the rating into an integer progress out of getMax. layoutStars places each star's bounds
 * and computes one clip rectangle that ends at the fill point, and onDraw paints each empty star,
 * then the filled bitmap inside that clip. onMeasure sizes the row to fit the stars; when given an
 * exact, wider width, it spreads the stars by recomputing the spacing and laying out again.
 */
package com.sysato.comic.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import com.sysato.comic.base.ui.R
import kotlin.math.floor
import kotlin.math.roundToInt

/**
 * <p>Title: 自定义五星评分View</p>
 *
 * @Classname ComicRatingBar
 */
class ComicRatingBar constructor(context: Context, attrs: AttributeSet) : View(context, attrs) {

    /**
     * Fill amount in units of getMax, so 0 to 100 for the whole row; it is set only through
     * setRating.
     */
    private var progress = 0
    private val paint = Paint()
    private var starSize = -1
    private var starCount = -1
    private var starStep = 1.0f
    private var measuredWidth = -1
    private var measuredHeight = -1
    /**
     * One entry per star, rebuilt by layoutStars; an empty list also tells setProgress that layout
     * has not run yet.
     */
    private val stars = arrayListOf<StarData>()
    /**
     * A single clip in view coordinates from the left edge to the fill point; each filled bitmap
     * is drawn through it, so stars before the point show full and the one it crosses shows
     * partly.
     */
    private val clipRect = RectF()
    private var starSpacing: Float = 0f

    // 实心星星
    private val filledStar: Bitmap

    // 空心星星
    private val emptyStar: Bitmap

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ComicRatingBar)
        // 尺寸星星的宽度和高度
        starSize = typedArray.getDimension(R.styleable.ComicRatingBar_starSize, -1f).toInt()
        // 星星总数
        starCount = typedArray.getInteger(R.styleable.ComicRatingBar_starCount, -1)
        // 星星间距
        starSpacing = typedArray.getDimension(R.styleable.ComicRatingBar_starSpacing, 0f)
        // 默认进度
        val rating = typedArray.getFloat(R.styleable.ComicRatingBar_rating, 0f)
        // 步长
        starStep = typedArray.getFloat(R.styleable.ComicRatingBar_stepSize, 1f)
        // 实心星星资源
        val fillResId = typedArray.getResourceId(R.styleable.ComicRatingBar_starFill, -1)
        // 空心星星资源
        val emptyResId = typedArray.getResourceId(R.styleable.ComicRatingBar_starEmpty, -1)

        typedArray.recycle()

        // 加载实心星星资源
        val fillStarDrawable = ContextCompat.getDrawable(context, fillResId)!!
        // Both bitmaps are rasterised at starSize square, matching the bounds layoutStars gives
        // each star.
        filledStar = fillStarDrawable.toBitmap(starSize, starSize, null)
        // 加载空心星星资源
        val emptyStarDrawable = ContextCompat.getDrawable(context, emptyResId)!!
        emptyStar = emptyStarDrawable.toBitmap(starSize, starSize, null)

        // The default 0 also reaches setRating, and because stars is still empty, setProgress does
        // the first layout even for progress 0.
        if (rating >= 0) {
            setRating(rating)
        }
    }

    private fun layoutStars() {
        stars.clear()
        val bounds = RectF()
        for (i in 0 until starCount) {
            if (i == 0) {
                bounds.left = 0f
                bounds.top = 0f
                bounds.right = starSize.toFloat()
                bounds.bottom = starSize.toFloat()
            } else {
                bounds.left = bounds.right + starSpacing
                bounds.right = bounds.left + starSize
            }

            // A copy is needed because bounds is reused for the next star; storing it directly
            // would leave every star holding the last rectangle.
            stars.add(StarData(true, RectF(bounds)))
        }

        clipRect.left = 0f
        clipRect.top = 0f

        // Example: 5 stars give 20 progress per star, so progress 70 fills 3 stars. With starSize
        // 40 and spacing 10, the clip ends at 120 + 30 + 10 / 20 * 40 = 170, halfway through the
        // fourth star (150 to 190).
        val filledCount = floor((progress / getProgressPerStar()).toDouble()).toInt()
        val offsetX = if (filledCount > 0) filledCount * starSpacing else 0f
        clipRect.right = filledCount * starSize + offsetX + (progress - filledCount * getProgressPerStar()) / getProgressPerStar() * starSize
        clipRect.bottom = starSize.toFloat()

        invalidate()
    }

    /**
     * Share of getMax per star (100 / 5 = 20); it falls back to 1 when starCount is not positive,
     * and in that case layoutStars places no stars.
     */
    private fun getProgressPerStar(): Float {
        return if (starCount > 0) getMax() * 1f / starCount else 1f
    }

    private fun setProgress(progress: Int) {
        // The same progress skips relayout and redraw once the stars are laid out.
        if (this.progress == progress && stars.isNotEmpty()) {
            return
        }
        this.progress = progress
        layoutStars()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        stars.forEach {
            canvas.drawBitmap(emptyStar, it.getBounds().left, it.getBounds().top, paint)
            canvas.save()
            canvas.clipRect(clipRect)
            canvas.drawBitmap(filledStar, it.getBounds().left, it.getBounds().top, paint)
            canvas.restore()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)

        var width = (starSize * starCount + starSpacing * (starCount - 1)).toInt()
        when (widthMode) {
            MeasureSpec.UNSPECIFIED -> {
                // 不受限制，使用自然宽度
            }
            MeasureSpec.AT_MOST -> {
                // 自定义测量 自适应
                width = width.coerceAtMost(MeasureSpec.getSize(widthMeasureSpec))
            }
            MeasureSpec.EXACTLY -> {
                // 精确测量 自适应
                val specWidth = MeasureSpec.getSize(widthMeasureSpec)
                if (width < specWidth && starCount > 1) {
                    // Integer division: an exact width of 300 with five 40-pixel stars gives (300
                    // - 200) / 4 = 25. The spacing only grows here, and layoutStars must run again
                    // so the bounds and the clip use the new gap.
                    starSpacing = ((specWidth - starSize * starCount) / (starCount - 1)).toFloat()
                    layoutStars()
                }
                width = specWidth
            }
            else -> {
                width = 0
            }
        }

        measuredWidth = width
        // Height is always starSize, whatever the height spec asks for.
        measuredHeight = starSize
        setMeasuredDimension(
            measuredWidth, measuredHeight
        )
    }

    /**
     * The rating is in stars: 3.5 with 5 stars becomes round(3.5 * 20) = 70 progress.
     */
    fun setRating(rating: Float) {
        val progress = (rating * getProgressPerStar()).roundToInt()
        setProgress(progress)
    }

    private fun getMax(): Int {
        return 100
    }

    /**
     * Holds one star's bounds; equality and hash cover both fields.
     */
    class StarData constructor(
        private val light: Boolean, private val bounds: RectF
    ) {
        fun getBounds(): RectF {
            return bounds
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is StarData) return false

            if (light != other.light) return false
            if (bounds != other.bounds) return false

            return true
        }

        override fun hashCode(): Int {
            var result = light.hashCode()
            result = 31 * result + bounds.hashCode()
            return result
        }

        override fun toString(): String {
            return "StarData(light=$light, bounds=$bounds)"
        }
    }
}
