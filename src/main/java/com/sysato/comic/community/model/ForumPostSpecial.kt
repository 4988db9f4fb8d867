package com.sysato.comic.community.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * A topic a post belongs to: its name and the page it opens.
 */
@Keep
data class ForumPostSpecial(
    @SerializedName("name") val name: String?,
    @SerializedName("click_url") val click_url: String?
)
