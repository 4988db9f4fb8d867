/*
 * One cloud favorite folder, with "list_id" read into key, a name, and the "cartoon_ids" integers
 * read into contentIds.
 */
package com.sysato.comic.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class NewCloudFavoriteFolderData(
    @SerializedName("list_id")val key: String?,
    @SerializedName("name")val name: String?,
    @SerializedName("cartoon_ids")val contentIds: List<Int>?,
)
