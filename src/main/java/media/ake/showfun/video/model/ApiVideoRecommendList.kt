/*
 * Gson model for a recommendation-list response, holding the shared ApiResult status fields and
 * the "data" array parsed into VideoInfo items.
 */
package media.ake.showfun.video.model

import media.ake.showfun.model.VideoInfo
import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

/**
 * The recommends list keeps the array order, so any ranking the server sends is kept.
 */
data class ApiVideoRecommendList(
    @SerializedName("error_code")
    override val errorCode: Int,
    @SerializedName("message")
    override val message: String?,
    @SerializedName("status")
    override val status: String?,
    @SerializedName("timestamp")
    override val timestamp: Int,
    @SerializedName("data")
    val recommends: List<VideoInfo>
) : ApiResult()
