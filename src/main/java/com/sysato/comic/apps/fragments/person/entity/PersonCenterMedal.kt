/*
 * Wraps a medal-list response, mapping the envelope keys onto the ApiResult members and the data
 * key onto a nullable list of PersonCenterMedalItem.
 */
package com.sysato.comic.apps.fragments.person.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

@Keep
data class PersonCenterMedal(
    @field:SerializedName("status")
    override val status: String,
    @field:SerializedName("message")
    override val message: String,
    @field:SerializedName("timestamp")
    override val timestamp: Int,
    @field:SerializedName("error_code")
    override val errorCode: Int,
    @field:SerializedName("data")
    val data: ArrayList<PersonCenterMedalItem>?
) : ApiResult() {

    /**
     * Integer codes for 1/0 flags; both pairs use the same two values, so only the constant's name
     * tells the show codes from the status codes.
     */
    companion object {
        const val MEDAL_SHOWED = 1
        const val MEDAL_NOT_SHOW = 0
        const val MEDAL_STATUS_ACQUIRED = 1
        const val MEDAL_STATUS_LOSS = 0
    }
}
