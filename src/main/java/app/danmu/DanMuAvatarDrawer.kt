/*
 * Draws one danmaku entry as a 22 dp round avatar with a white ring and the entry's text beside
 * it, and measures a box of matching size. On each draw the background drawable goes down first,
 * then either the cached avatar bitmap or a placeholder plus an image request. The loaded bitmap
 * is stored by URL, and the soft-held callback asks the host to redraw so that a later draw finds
 * it. The parent renderer draws the text on a translated canvas, and measure pads the parent's
 * text size by the same offsets.
 */
package app.danmu

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import androidx.core.content.ContextCompat
import app.util2.DensityUtil
import app.danmaku.engine.Size
import app.danmaku.render.TextRenderer
import app.flags.RenderConfig
import app.player.model.DanMuRenderItem
import com.facebook.fresco.helper.Phoenix
import display.Displayer
import java.lang.ref.SoftReference
import media.ake.base.player.R

internal class DanMuAvatarDrawer(
    private val context: Context,
    onInvalidate: (() -> Unit)?
) : TextRenderer() {

    /**
     * These offsets are raw pixels added straight to coordinates, unlike the avatar size, which is
     * converted from dp.
     */
    companion object {
        private const val AVATAR_LEFT_OFFSET = 26
        private const val AVATAR_TOP_OFFSET = 12
        private const val AVATAR_TEXT_GAP = 8
    }

    private val avatarWidth = DensityUtil.dpToPx(22f)

    private val avatarHeight = DensityUtil.dpToPx(22f)

    /**
     * Keyed by avatar URL. Entries are added only by the image load callback and are read on every
     * draw.
     */
    private val avatarCache = HashMap<String, BitmapDrawable>()

    private val defaultAvatar by lazy {
        ContextCompat.getDrawable(context, R.drawable.a)
    }

    private val borderPaint by lazy {
        Paint().apply {
            flags = Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG
            color = Color.WHITE
            alpha = 255
            style = Paint.Style.STROKE
            strokeWidth = DensityUtil.dpToPx(2f).toFloat()
        }
    }

    private val badgeDrawable by lazy {
        ContextCompat.getDrawable(context, R.drawable.f)
    }

    /**
     * Held softly, so the callback may be gone when a load completes; then no redraw is requested.
     */
    private var invalidateCallbackRef: SoftReference<(() -> Unit)?>? = SoftReference(onInvalidate)

    override fun draw(
        item: DanMuRenderItem,
        canvas: Canvas,
        displayer: Displayer,
        config: RenderConfig
    ) {
        // 从item的数据获取头像URL
        val avatarUrl = item.getAvatarData().avatarUrl
        // Drawn first, behind the avatar and ring. It spans from the avatar's left edge to the
        // canvas's right edge and reaches 2 dp past the avatar at top and bottom.
        defaultAvatar?.setBounds(
            AVATAR_LEFT_OFFSET,
            AVATAR_TOP_OFFSET - DensityUtil.dpToPx(2f),
            canvas.width,
            AVATAR_TOP_OFFSET + avatarHeight + DensityUtil.dpToPx(2f)
        )
        defaultAvatar?.draw(canvas)

        if (avatarCache[avatarUrl] != null) {
            avatarCache[avatarUrl]?.setBounds(
                AVATAR_LEFT_OFFSET,
                AVATAR_TOP_OFFSET,
                AVATAR_LEFT_OFFSET + avatarWidth,
                AVATAR_TOP_OFFSET + avatarHeight
            )
            avatarCache[avatarUrl]?.draw(canvas)
        } else {
            badgeDrawable?.setBounds(
                AVATAR_LEFT_OFFSET,
                AVATAR_TOP_OFFSET,
                AVATAR_LEFT_OFFSET + avatarWidth,
                AVATAR_TOP_OFFSET + avatarHeight
            )
            badgeDrawable?.draw(canvas)

            // An empty URL keeps the placeholder and starts no request.
            if (avatarUrl.isNotEmpty()) {
                Phoenix.with(context)
                    .setUrl(avatarUrl)
                    .setWidth(DensityUtil.dpToPx(22f))
                    .setHeight(DensityUtil.dpToPx(22f))
                    .setCircleBitmap(true)
                    .setResult {
                        // Caches the circular bitmap before asking for a redraw, so the redraw
                        // takes the cached-bitmap branch above.
                        val bitmapDrawable = BitmapDrawable(context.resources, it)
                        avatarCache[avatarUrl] = bitmapDrawable
                        invalidateCallbackRef?.get()?.invoke()
                    }
                    .load()
            }

        }

        // Ring centred on the avatar: at 2x density avatarWidth is 44 px, so the centre is (48,
        // 34) and the radius is 22.
        canvas.drawCircle(
            (avatarWidth / 2 + AVATAR_LEFT_OFFSET).toFloat(),
            (avatarHeight / 2 + AVATAR_TOP_OFFSET).toFloat(),
            avatarWidth / 2f,
            borderPaint
        )

        val textOffsetX = AVATAR_LEFT_OFFSET + avatarWidth + AVATAR_TEXT_GAP
        val textOffsetY = AVATAR_TOP_OFFSET.toFloat()
        // Moves the origin to the right of the avatar so the parent draws text there. Restoring in
        // finally keeps the translation from affecting later drawing even if the parent throws.
        val saved = canvas.save()
        canvas.translate(textOffsetX.toFloat(), textOffsetY)
        try {
            super.draw(item, canvas, displayer, config)
        } finally {
            canvas.restoreToCount(saved)
        }
    }

    override fun measure(
        item: DanMuRenderItem,
        displayer: Displayer,
        config: RenderConfig
    ): Size {
        // Worked numbers: text of 100 x 30 px with a 44 px avatar gives width 100 + 52 + 44 + 8 =
        // 204 and height 30 + 24 = 54. The doubled offsets leave the same margin on both sides.
        val textSize = super.measure(item, displayer, config)
        return Size(
            textSize.width + AVATAR_LEFT_OFFSET * 2 + avatarWidth + AVATAR_TEXT_GAP,
            textSize.height + AVATAR_TOP_OFFSET * 2
        )
    }
}
