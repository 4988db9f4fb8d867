/*
 * Wraps a card's "more" link data, exposing its nullable JSON fields as non-null strings that
 * default to empty.
 */
package com.sysato.comic.home.homerecommend.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class More(
    @SerializedName("track_data")
    private val _track_data: String?,

    @SerializedName("more_action_url")
    private val _more_action_url: String?,
) {

    val moreActionUrl: String
        get() = _more_action_url ?: ""

    val trackData: String
        get() = _track_data ?: ""
}
