/*
 * Gson model of a response whose "data" array holds the danmu items, with error code, message,
 * status and timestamp fields overriding those of ApiResult.
 */
package media.ake.base.player.danmu

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

@Keep
data class ApiDanMuList(
    @SerializedName("error_code")
    override val errorCode: Int = 0,
    @SerializedName("message")
    override val message: String?,
    @SerializedName("status")
    override val status: String?,
    @SerializedName("timestamp")
    override val timestamp: Int = 0,
    @SerializedName("data")
    val danMus: List<DanMuItem>
) : ApiResult()
