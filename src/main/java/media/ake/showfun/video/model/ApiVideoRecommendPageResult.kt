/*
 * Gson model for one recommend-page response, holding the shared ApiResult status fields and the
 * "data" object parsed as a RecommendPage.
 */
package media.ake.showfun.video.model

import app.common.shared.video.recommend.RecommendPage
import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

/**
 * The data property is nullable, so callers must handle a missing or null "data" key.
 */
data class ApiVideoRecommendPageResult(
    @SerializedName("error_code")
    override val errorCode: Int,
    @SerializedName("message")
    override val message: String?,
    @SerializedName("status")
    override val status: String?,
    @SerializedName("timestamp")
    override val timestamp: Int,
    @SerializedName("data")
    val data: RecommendPage?
) : ApiResult()
