/*
 * Turns a server danmaku list into a Danmakus collection for the danmaku engine. parse() reads the
 * episode key from dataSource, fetches the list with a blocking execute() and builds one danmaku
 * per item through createDanMu. Items sent by the logged-in user get an avatar span prefix, a tag
 * and a higher priority. Other items get the plain white style. dataSource, timer and
 * danmakuContext must be set before parse() runs, and UserDanMuStuffer draws the background for
 * the avatar items.
 */
package media.ake.showfun.video.player.danmu

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import androidx.core.content.res.ResourcesCompat
import com.bravovio.danmuku.model.android.DanmakuContext
import library.common.danmaku.model.Danmaku as d
import library.common.danmaku.model.Danmakus
import library.common.danmaku.parser.DanmakuParser
import media.ake.showfun.manager.AccountManager
import media.ake.showfun.video.R
import app.core.base.feature.episode.VideoEpisodeService
import app.shared.core.video.player.danmu.DanMuItem
import common.lib.core.util.DisplayUtil

class DanMuParser(val context: Context) : DanmakuParser() {
    override fun parse(): Danmakus {
        val danmakus = Danmakus()
        try {
            // The data is cast to String, so a non-String source throws and is caught below.
            // execute() blocks, so parse() must not run on the main thread.
            val call = VideoEpisodeService.create().getDanMuList(dataSource?.data() as String)
            val res = call.execute()
            val list = res.body()
            if (list != null) {
                for (danMuRespone in list.danMus) {
                    val danMu = createDanMu(danMuRespone)
                    // Each item shares the parser's timer, so its start time is measured on the
                    // same clock as the other items.
                    danMu.timer = timer
                    danmakus.addItem(danMu)
                }
            }
        } catch (e: java.lang.Exception) {
        }
        // If a request, cast or null assertion throws, only the items added before the failure are
        // returned, which can be an empty collection.
        return danmakus;
    }

    fun createDanMu(danMuRespone: DanMuItem): d {
        val nikeName = AccountManager.getUserInfo()?.nickName
        val userId = AccountManager.getUserInfo()?.userId
        // When nobody is logged in, userId and the nickname are both null. An item with a null uid
        // then matches the null userId, but the empty nickname check keeps it a normal danmaku.
        if (danMuRespone.uid == userId && !nikeName.isNullOrEmpty()) {
            // danmakuContext!! throws if no context is set yet, and parse() catches that.
            return createAvatarDanMu(danmakuContext!!, context.resources, danMuRespone)
        } else {
            return createNormalDanMu(danmakuContext!!, danMuRespone)
        }
    }

    companion object {
        fun createAvatarDanMu(context: DanmakuContext, res: Resources, danMuRespone: DanMuItem): d {
            val danMu = createNormalDanMu(context, danMuRespone)
            val drawable = ResourcesCompat.getDrawable(res, R.drawable.ic_user_head_image_default, null)
            // If the drawable cannot be loaded, the danmaku keeps the normal text, priority 0 and
            // no tag.
            drawable?.let {
                danMu.text = createAvatarText(drawable, danMu.text.toString())
                danMu.tag = danMuRespone
                // priority of the user's own danmaku
                danMu.priority = 1
            }
            return danMu
        }

        private fun createNormalDanMu(context: DanmakuContext, danMuRespone: DanMuItem): d {
            // 1: right-to-left scrolling danmaku
            val danmu = context.danmakuFactory.createDanmaku(1, context)
            // A null content list gives null text, and null pieces are joined as empty strings.
            danmu.text = danMuRespone.content?.joinToString("") { it.text ?: "" }
            danmu.padding = DisplayUtil.dpToPx(8f)
            danmu.isLive = false
            // A missing playTime places the item at time 0.
            danmu.setTime(danMuRespone.playTime ?: 0L)
            danmu.textSize = DisplayUtil.dpToPx(16f).toFloat()
            danmu.textColor = Color.WHITE
            danmu.textShadowColor = Color.BLACK
            danmu.flags = context.globalFlagValues
            // priority
            danmu.priority = 0
            return danmu
        }

        fun createAvatarText(drawable: Drawable, text: String?): SpannableStringBuilder {
            val spannableStringBuilder = SpannableStringBuilder("avatar ")
            drawable.apply {
                setBounds(0, 0, DisplayUtil.dpToPx(22f), DisplayUtil.dpToPx(22f))
            }
            // The span covers only the six characters of "avatar", so the trailing space stays as
            // a gap before the message.
            spannableStringBuilder.setSpan(AvatarImageSpan(drawable), 0, "avatar".length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            spannableStringBuilder.append(text)
            return spannableStringBuilder
        }
    }
}
