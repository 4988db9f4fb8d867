/*
 * Wraps a profile payload in the common ApiResult envelope, whose status, message, timestamp and
 * error_code properties it overrides from JSON keys.
 */
package com.sysato.comic.account.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

@Keep
data class UserProfileResult(
    @SerializedName("data")
    val data: UserProfileData?,
    @SerializedName("status")
    override val status: String,
    @SerializedName("message")
    override val message: String,
    @SerializedName("timestamp")
    override val timestamp: Int,
    @SerializedName("error_code")
    override val errorCode: Int,
) : ApiResult() {

    companion object {
        /**
         * Compile-time constant on the companion, readable without an instance.
         */
        const val GET_USER_PROFILE_ERROR = -1001
    }

}
