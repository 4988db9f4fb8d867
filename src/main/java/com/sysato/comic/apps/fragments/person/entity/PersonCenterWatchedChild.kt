/*
 * Gson model of a watched child response; unlike the other response types here, data is declared
 * as a read-only List of PersonCenterWatchedChildItem.
 */
package com.sysato.comic.apps.fragments.person.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

@Keep
data class PersonCenterWatchedChild(
    @SerializedName("status") override val status: String,
    @SerializedName("message") override val message: String,
    @SerializedName("timestamp") override val timestamp: Int,
    @SerializedName("error_code") override val errorCode: Int,
    @SerializedName("data") val data: List<PersonCenterWatchedChildItem>?
) : ApiResult()
