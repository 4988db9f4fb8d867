/*
 * Gson maps a user-settings response onto the shared ApiResult fields: status, message, error_code
 * and timestamp, with no data payload.
 */
package com.sysato.comic.mine.setting

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

/**
 * Keep stops code shrinking from removing or renaming this class, which Gson fills by reflection.
 */
@Keep
data class ApiUsersSettingResult(

    @SerializedName("status")
    override val status: String,

    @SerializedName("message")
    override val message: String,

    @SerializedName("error_code")
    override val errorCode: Int,

    @SerializedName("timestamp")
    override val timestamp: Int
) : ApiResult()
