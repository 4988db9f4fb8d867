/*
 * Holds one post image: a nullable URL with non-null integer width and height.
 */
package com.sysato.comic.community.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ForumPostImage(
    @SerializedName("url") val url: String?,
    @SerializedName("width") val width: Int,
    @SerializedName("height") val height: Int
)
