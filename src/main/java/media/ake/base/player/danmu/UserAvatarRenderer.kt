/*
 * Draws each danmu with a rounded background, a circular user avatar with a white ring, and the
 * base SimpleRenderer's text shifted to the right of the avatar. b() grows the base size to make
 * room for these. Avatars are looked up in avatarCache by the item's URL. On a miss, the default
 * drawable is drawn and an image request is started with AvatarLoadCallback bound to this renderer
 * and that URL. The constructor's callback is held through a SoftReference in callbackRef.
 */
package media.ake.base.player.danmu

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import com.adcolony.sdk.x0_2
import com.facebook.fresco.helper.Phoenix
import com.kuaishou.akdanmaku.render.SimpleRenderer

import danmu.AvatarLoadCallback

import java.lang.ref.SoftReference

import media.ake.base.player.R

class UserAvatarRenderer(
    private val context: Context,
    callback: (() -> Unit)?,
) : SimpleRenderer() {
    private val avatarHeight = x0_2.s(22f)
    private val avatarWidth = x0_2.s(22f)

    private val textBackground: Drawable? by lazy {
        w.a_2.getDrawable(context, R.drawable.bg_danmu_corners)
    }


    /**
     * Keyed by avatar URL. In a(), a missing key and a null value both count as a miss.
     */
    val avatarCache = HashMap<String, BitmapDrawable?>()

    private val circlePaint: Paint by lazy {
        Paint().apply {
            flags = Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG
            color = 0xFFFFFFFF.toInt()
            alpha = 255
            style = Paint.Style.STROKE
            strokeWidth = x0_2.s(2f).toFloat()
        }
    }

    val defaultAvatar: Drawable? by lazy {
        w.a_2.getDrawable(context, R.drawable.ic_user_head_image_default)
    }
    var callbackRef: SoftReference<(() -> Unit)?>? = SoftReference(callback)

    override fun a(
        danmakuItem: v4.a_2,
        canvas: Canvas,
        displayer: k5.a_2,
        config: s4.a_2,
    ) {
        val onUserAvatarUrl = danmakuItem.a.d
        textBackground?.apply {
            // Drawn first, behind the avatar and its ring. Spans from the avatar's left edge to
            // the canvas's right edge, extending 2 units above and below the avatar.
            this.setBounds(
                paddingLeft,
                paddingTop - x0_2.s(2f),
                canvas.width,
                paddingTop + avatarHeight + x0_2.s(2f)
            )
            draw(canvas)
        }
        // Any URL without a non-null entry takes the else branch, which draws the placeholder and,
        // for a non-empty URL, requests the image again on each such draw.
        if (avatarCache[onUserAvatarUrl] != null) {
            avatarCache[onUserAvatarUrl]?.apply {
                this.setBounds(paddingLeft, paddingTop, paddingLeft + avatarWidth, paddingTop + avatarHeight)
                draw(canvas)
            }
        } else {
            defaultAvatar?.apply {
                this.setBounds(paddingLeft, paddingTop, paddingLeft + avatarWidth, paddingTop + avatarHeight)
                draw(canvas)
            }
            if (onUserAvatarUrl.isNotEmpty()) {
                Phoenix.with(context)
                    .setUrl(onUserAvatarUrl)
                    .setWidth(x0_2.s(22f))
                    .setHeight(x0_2.s(22f))
                    .setCircleBitmap(true)
                    .setResult(AvatarLoadCallback(this, onUserAvatarUrl))
                    .load()
            }
        }
        // The ring shares the avatar's centre and radius, so its stroke straddles the avatar's
        // edge.
        canvas.drawCircle(
            paddingLeft.toFloat() + avatarWidth / 2,
            paddingTop.toFloat() + avatarHeight / 2,
            (avatarWidth / 2f),
            circlePaint
        )

        // The text is drawn to the right of the avatar
        val textLeft = (avatarWidth + paddingLeft + 8).toFloat()
        // Restoring in finally undoes the translate even if the base draw throws, so later drawing
        // on this canvas is not shifted.
        val saveCount = canvas.save()
        canvas.translate(
            textLeft,
            paddingTop.toFloat()
        )
        try {
            super.a(danmakuItem, canvas, displayer, config)
        } finally {
            canvas.restoreToCount(saveCount)
        }
    }

    override fun b(
        danmakuItem: v4.a_2,
        displayer: k5.a_2,
        config: s4.a_2,
    ): l5.g_2 {
        val originDanmakuSize = super.b(
            danmakuItem, displayer, config
        )
        // Example: a base size of 100 by 40 becomes 100 + 52 + avatarWidth + 8 wide and 40 + 24 =
        // 64 high. This covers the left padding, the avatar, the 8-unit gap and an equal padding
        // after the text.
        return l5.g_2(
            originDanmakuSize.a + paddingLeft * 2 + avatarWidth + 8,
            (originDanmakuSize.b + paddingTop * 2)
        )
    }

    companion object {
        /**
         * Both a() and b() use these offsets, so changing one moves the drawing and the measured
         * size together.
         */
        private const val paddingLeft = 26
        private const val paddingTop = 12
    }
}
