/*
 * Gson maps the blacklist response onto this class; @Keep stops shrinking from renaming it, and
 * data carries the blocked users or null.
 */
package com.sysato.comic.person.blocklist.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

@Keep
data class ApiUserUserBlacklistResult(
    @SerializedName("status")
    override val status: String,
    @SerializedName("message")
    override val message: String,
    @SerializedName("timestamp")
    override val timestamp: Int,
    @SerializedName("error_code")
    override val errorCode: Int,
    @SerializedName("data")
    val data: List<UserBlackItem>?
): ApiResult()
