/*
 * One entry of a mixed forum list, in which type is compared against the two constants below. The
 * entry holds either a circle list or a single post, and every field may be null.
 */
package com.sysato.comic.community.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

@Keep
data class ApiForumSpecialPostsItem(
    @SerializedName("type")
    val type : Int?,
    @SerializedName("more_link")
    val more_link : String?,
    @SerializedName("cicle")
    val cicle: ArrayList<ForumCicle>?,
    @SerializedName("post")
    var post: ForumPost?) {
    companion object {
        const val CICLE_TYPE = 2;
        const val POST_TYPE = 1;
    }
}
