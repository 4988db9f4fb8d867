package media.ake.showfun.video.player.danmu

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import androidx.core.content.res.ResourcesCompat
import com.bravovio.danmuku.model.android.DanmakuContext
import h.r.i.b.d
import h.r.i.b.l_2
import h.r.i.b.r.e_2
import h.r.i.c.a_2
import media.ake.showfun.manager.AccountManager
import media.ake.showfun.video.R
import app.common.core.util.DisplayUtil
import app.common.core.video.api.VideoApi
import app.common.core.video.data.danmu.DanMuItem

class DanMuParser(val context: Context) : a_2() {
    override fun f(): l_2 {
        val danmakus = e_2(0, false)
        try {
            // Any exception while fetching or reading the list is swallowed, so this returns
            // whatever was added before the failure, which is empty if the request itself fails.
            val call = VideoApi.get().getDanMuList(a.a() as String)
            val res = call.execute()
            val list = res.a()
            if (list != null) {
                for (danMuRespone in list.danMus) {
                    val danMu = createDanMu(danMuRespone)
                    danMu.D(b)
                    danmakus.b(danMu)
                }
            }
        } catch (e: java.lang.Exception) {
        }
        return danmakus;
    }

    fun createDanMu(danMuRespone: DanMuItem): d {
        val nikeName = AccountManager.userInfo?.nickname
        val userId = AccountManager.userInfo?.userId
        // The nickname check also stops items with no userId from matching while signed out, when
        // both ids would be null.
        if (danMuRespone.userId == userId && !nikeName.isNullOrEmpty()) {
            return createAvatarDanMu(h_4, context.resources, danMuRespone)
        } else {
            return createNormalDanMu(h_4, danMuRespone)
        }
    }

    companion object {
        fun createAvatarDanMu(context: DanmakuContext, res: Resources, danMuRespone: DanMuItem): d {
            val danMu = createNormalDanMu(context, danMuRespone)
            val drawable = ResourcesCompat.getDrawable(res, R.drawable.ic_user_head_image_default, null)
            // If the drawable cannot be loaded, the plain danmaku is returned unchanged, keeping
            // priority 0.
            drawable?.let {
                danMu.c_3 = createAvatarText(drawable, danMu.c_3.toString())
                danMu.f = danMuRespone
                // priority of the user's own danmaku
                danMu.o = 1
            }
            return danMu
        }

        private fun createNormalDanMu(context: DanmakuContext, danMuRespone: DanMuItem): d {
            // 1: right-to-left scrolling danmaku
            val danmu = context.o.d(1, context)
            // Parts are joined with no separator, and a part with null text adds nothing.
            danmu.c_3 = danMuRespone.contents?.joinToString("") { it.text ?: "" }
            danmu.n = DisplayUtil.dp2px(8f)
            danmu.z = false
            // An item with no time is placed at 0.
            danmu.B(danMuRespone.time ?: 0L)
            danmu.l = DisplayUtil.dp2px(16f)
            danmu.g = Color.WHITE
            danmu.j = Color.BLACK
            danmu.I = context.m
            // priority
            danmu.o = 0
            return danmu
        }

        fun createAvatarText(drawable: Drawable, text: String?): SpannableStringBuilder {
            // The trailing space is left outside the span, so it becomes a gap between the avatar
            // and the text. For "hi" this gives "avatar hi", with the image over characters 0 to
            // 6.
            val spannableStringBuilder = SpannableStringBuilder("avatar ")
            drawable.apply {
                // 22dp square; UserDanMuStuffer sizes its background to this height plus 2dp.
                setBounds(0, 0, DisplayUtil.dp2px(22f), DisplayUtil.dp2px(22f))
            }
            spannableStringBuilder.setSpan(AvatarImageSpan(drawable), 0, "avatar".length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            spannableStringBuilder.append(text)
            return spannableStringBuilder
        }
    }
}
