/*
 * Gson model for an episode-list response, holding the shared ApiResult status fields and the
 * "data" array parsed into VideoEpisode items.
 */
package media.ake.showfun.video.model

import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult
import media.ake.showfun.model.VideoEpisode

/**
 * The episodes list keeps the order of the JSON array, and an empty array gives an empty list.
 */
data class ApiVideoEpisodeList(
    @SerializedName("error_code")
    override val errorCode: Int,
    @SerializedName("message")
    override val message: String?,
    @SerializedName("status")
    override val status: String?,
    @SerializedName("timestamp")
    override val timestamp: Int,
    @SerializedName("data")
    val episodes: List<VideoEpisode>
) : ApiResult()
