/*
 * Payload of the cloud favorite response: a "favorite" string and the list of favorite folders.
 */
package com.sysato.comic.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class NewCloudFavoriteData(
    @SerializedName("favorite")val favorite: String?,
    @SerializedName("list")val list: List<NewCloudFavoriteFolderData>?,
)
