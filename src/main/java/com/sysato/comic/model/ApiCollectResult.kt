/*
 * Gson maps a collect response onto ApiResult plus a string data payload, and video_id is a
 * mutable field outside the constructor that starts empty.
 */
package com.sysato.comic.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

@Keep
data class ApiCollectResult(

    @SerializedName("error_code")
    override val errorCode: Int = 0,

    @SerializedName("message")
    override val message: String?,

    @SerializedName("status")
    override val status: String?,

    @SerializedName("timestamp")
    override val timestamp: Int = 0,

    @SerializedName("data")
    val data: String

) : ApiResult() {

    // 收藏的id
    var video_id = ""

    /**
     * Returns true only when errorCode is -1103, and any other code, including 0, gives false.
     */
    fun hasCollected() = errorCode == -1103

}
