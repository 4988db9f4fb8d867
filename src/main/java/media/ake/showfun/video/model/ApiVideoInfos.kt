/*
 * Gson model for a video-list response, holding the shared ApiResult status fields and the "data"
 * array parsed into VideoInfo items.
 */
package media.ake.showfun.video.model

import media.ake.showfun.model.VideoInfo
import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

/**
 * Each element of "data" becomes one VideoInfo, in array order.
 */
data class ApiVideoInfos(
    @SerializedName("error_code")
    override val errorCode: Int,
    @SerializedName("message")
    override val message: String?,
    @SerializedName("status")
    override val status: String?,
    @SerializedName("timestamp")
    override val timestamp: Int,
    @SerializedName("data")
    val videos: List<VideoInfo>
) : ApiResult()
