package media.ake.showfun.video.player.danmu

import app.base.common.video.player.danmu.DanMuItem
import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

data class ApiDanMuList(
    @SerializedName("error_code")
    val errorCode: Int,
    @SerializedName("message")
    val message: String?,
    @SerializedName("status")
    private val status: String?,
    @SerializedName("timestamp")
    val timestamp: Int,
    @SerializedName("data")
    val danMus: List<DanMuItem>
) : ApiResult() {
    /**
     * Exposes the private serialized status through the status() that ApiResult declares.
     */
    override fun status(): String? {
        return status
    }
}
