/*
 * Fetches the danmaku list for one episode and turns each server item into a render item, styling
 * the ones posted by the signed-in user. loadDanMus runs the request on the calling thread and
 * maps every entry through toViewItem, which picks the styled or the plain builder.
 */
package app.danmu

import app.account2.UserSession
import app.util2.DensityUtil
import app.player.model.DanMuItemBase
import media.ake.base.player.danmu.ApiDanMuList
import media.ake.base.player.danmu.DanMuItem
import media.service.DanMuService

class DanMuListLoader constructor(private val episodeId: String?) {

    /**
     * Styled only when the item's uid equals the session user id and the session has a non-empty
     * avatar URL. Any other case, including a null uid, gets the plain item.
     */
    private fun toViewItem(item: DanMuItem): DanMuItemBase {
        val user = DEFAULT_CONFIG
        val avatar = user.imageUrl
        val selfUserId = user.userId
        val fromUid = item.uid
        return if (fromUid != null && fromUid == selfUserId && !avatar.isNullOrEmpty()) {
            toStyledItem(item)
        } else {
            toPlainItem(item)
        }
    }

    companion object {
        private val DEFAULT_CONFIG = UserSession.getInstance()

        private fun toPlainItem(item: DanMuItem): DanMuItemBase {
            // A missing id becomes -1 and a missing play time becomes 0. Content pieces are joined
            // in order, with null text read as empty.
            val id = item.id ?: -1L
            val playTime = item.playTime ?: 0L
            val text = item.content?.joinToString(separator = "") { it.text ?: "" } ?: ""
            return DanMuItemBase(
                id = id,
                playTime = playTime,
                content = text,
                avatar = "",
                type = 1,
                textSize = DensityUtil.dpToPx(16f),
                color = -1,
                priority = 1
            )
        }

        /**
         * Uses the same defaults as the plain item, but carries the session avatar URL and sets a
         * higher priority, a style type and a level.
         */
        fun toStyledItem(item: DanMuItem): DanMuItemBase {
            val id = item.id ?: -1L
            val playTime = item.playTime ?: 0L
            val text = item.content?.joinToString(separator = "") { it.text ?: "" } ?: ""
            val user = DEFAULT_CONFIG
            val avatar = user.imageUrl ?: ""
            return DanMuItemBase(
                id = id,
                playTime = playTime,
                content = text,
                avatar = avatar,
                type = 1,
                textSize = DensityUtil.dpToPx(16f),
                color = -1,
                styleType = 1,
                priority = 4,
                level = 1
            )
        }
    }

    fun loadDanMus(): List<DanMuItemBase> {
        val danMuList: MutableList<DanMuItemBase> = mutableListOf()
        // A null body gives an empty list. Any exception is swallowed and the method returns the
        // items mapped before it.
        try {
            val response = DanMuService.create().listDanMu(episodeId.toString())
            val baseResponse: ApiDanMuList? = response.execute().body()
            if (baseResponse != null) {
                val list = baseResponse.danMus
                for (item in list) {
                    danMuList.add(toViewItem(item))
                }
            }
        } catch (_: Exception) {
        }
        return danMuList
    }
}
