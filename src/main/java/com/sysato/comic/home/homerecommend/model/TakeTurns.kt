/*
 * Holds three nullable values from JSON: a track_data string, an OldTrackData object and a
 * next_request_param string, none with a default.
 */
package com.sysato.comic.home.homerecommend.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class TakeTurns(
    @SerializedName("track_data")
    val track_data: String?,

    @SerializedName("old_track_data")
    val old_track_data: OldTrackData?,

    @SerializedName("next_request_param")
    val next_request_param: String?
)
