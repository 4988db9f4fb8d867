/*
 * Gson model for the play-info response, holding the status fields shared through ApiResult and
 * the "data" object parsed as a PlayerInfo.
 */
package media.ake.showfun.video.model

import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult
import media.ake.showfun.model.PlayerInfo

/**
 * Gson fills fields by key, so errorCode and timestamp read 0 when their keys are absent.
 */
data class ApiPlayInfo(
    @SerializedName("error_code")
    override val errorCode: Int,
    @SerializedName("message")
    override val message: String?,
    @SerializedName("status")
    override val status: String?,
    @SerializedName("timestamp")
    override val timestamp: Int,
    @SerializedName("data")
    val result: PlayerInfo
) : ApiResult()
