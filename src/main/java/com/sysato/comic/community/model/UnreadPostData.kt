package com.sysato.comic.community.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/** How many posts have come in on the follow tab since the given time. */
@Keep
data class UnreadPostData(@SerializedName("count") val count: Int)
