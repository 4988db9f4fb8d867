/*
 * Holds one label that Gson reads from the JSON keys title, type and id. Only title can be
 * reassigned.
 */
package com.sysato.comic.community.sendpost.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CartoonLabelItem(
        @SerializedName("title")
        var title: String,
        @SerializedName("type")
        val type: Int,
        @SerializedName("id")
        val id: Int)
