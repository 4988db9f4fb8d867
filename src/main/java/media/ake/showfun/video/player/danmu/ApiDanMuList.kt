/*
 * Gson model of a danmu list response: the ApiResult fields plus the data array, read into danMus
 * as DanMuItem entries.
 */
package media.ake.showfun.video.player.danmu

import app.shared.core.video.player.danmu.DanMuItem
import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

data class ApiDanMuList(
    @SerializedName("error_code")
    override val errorCode: Int,
    @SerializedName("message")
    override val message: String?,
    @SerializedName("status")
    override val status: String?,
    @SerializedName("timestamp")
    override val timestamp: Int,
    @SerializedName("data")
    val danMus: List<DanMuItem>
) : ApiResult()
