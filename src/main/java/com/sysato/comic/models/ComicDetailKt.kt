/*
 * Holds a comic's detail record as parsed from JSON through Gson's SerializedName keys, then turns
 * it into the Java ComicDetailResult.ComicDetail model. Data flows one way: the JSON is read into
 * this class, and coverToJavaComicDetail builds a new Java object from it field by field. The
 * nested evaluation info is converted by its own covert method in the same call.
 */
package com.sysato.comic.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Keep stops shrinking from removing or renaming this class, because Gson finds the fields by
 * reflection; the JSON keys come from SerializedName, so Kotlin names such as name or total_count
 * can differ from the keys. Every parameter except type has a default.
 */
@Keep
data class ComicDetailKt(
    @SerializedName("id") var id : Int = 0,
    @SerializedName("title") var name : String = "",
    @SerializedName("subtitle") var subtitle : String? = null,
    @SerializedName("type") var type : Int,
    @SerializedName("author") var author : String? = null,
    @SerializedName("tag_name") var tags : String? = null,
    @SerializedName("like_count") var like_count : Int = 0,
    @SerializedName("collect_count") var collect_count : Int = 0,
    @SerializedName("watch_count") var watch_count : Int = 0,
    @SerializedName("img_url") var img_url : String? = "",
    @SerializedName("description") var description : String? = "",
    @SerializedName("update_time") var update_time : Long = 0L,
    @SerializedName("status") var status : Int = 0,
    @SerializedName("reward_rice") var reward_rice : Int = 0,
    @SerializedName("episodes_count") var episodes_count : Int = 0,
    @SerializedName("total_episodes_count") var total_count : Int = 0,
    @SerializedName("video_id") var video_id : Int = 0,
    @SerializedName("share_url") var share_url : String? = null,
    @SerializedName("show_type") var show_type : Int = 0,
    @SerializedName("link_image_url") var link_image_url : String? = null,
    @SerializedName("link_url") var link_url : String? = null,
    @SerializedName("support_hd") var support_hd : Int = 0,
    @SerializedName("free_prompt") var free_prompt : String? = null,
    @SerializedName("reward_prompt") var reward_prompt : String? = null,
    @SerializedName("reward_prompt_left") var reward_prompt_left : String? = null,
    @SerializedName("reward_prompt_right") var reward_prompt_right : String? = null,
    @SerializedName("cartoon_status") var cartoon_status : Int = 0,
    @SerializedName("horizontal_image_path") var horizontal_image_path : String? = null,
    @SerializedName("is_coupon") var is_coupon : Int = 0,
    @SerializedName("other_tag") var other_tag : String? = null,
    @SerializedName("is_like") var is_like : Boolean = false,
    @SerializedName("update_info") var update_info : String? = null,
    @SerializedName("is_urge_more") var is_urge_more : Int = 0,
    @SerializedName("evaluation_info") var evaluationInfo: EvaluationInfoKt? = null,
    @SerializedName("same_name_works") var sameNameWorks: List<SameNameWork>? = null
) {
    // Copies the fields into the Java detail model; sameNameWorks is not carried over.
    fun coverToJavaComicDetail(): ComicDetailResult.ComicDetail {
        // Builds a fresh Java object on each call, so a change made to the result does not write
        // back into this instance.
        val comicDetail = ComicDetailResult.ComicDetail()
        comicDetail.id = id
        // The Kotlin field name holds the JSON "title" value, which goes back into the Java title
        // field here.
        comicDetail.title = name
        comicDetail.subtitle = subtitle
        comicDetail.type = type
        comicDetail.author = author
        // tags comes from the JSON key "tag_name", which is why it lands in tagName.
        comicDetail.tagName = tags
        comicDetail.likeCount = like_count
        comicDetail.collectCount = collect_count
        comicDetail.watchCount = watch_count
        comicDetail.imgUrl = img_url
        comicDetail.description = description
        comicDetail.updateTime = update_time
        comicDetail.status = status
        comicDetail.rewardRice = reward_rice
        comicDetail.episodesCount = episodes_count
        // total_count is read from "total_episodes_count", so it fills totalEpisodesCount and not
        // episodesCount.
        comicDetail.totalEpisodesCount = total_count
        comicDetail.videoId = video_id
        comicDetail.shareUrl = share_url
        comicDetail.showType = show_type
        comicDetail.linkImageUrl = link_image_url
        comicDetail.linkUrl = link_url
        // Only the value 1 becomes true; 0, 2 or any other integer becomes false.
        comicDetail.supportHd = support_hd == 1
        comicDetail.freePrompt = free_prompt
        comicDetail.rewardPrompt = reward_prompt
        comicDetail.rewardPromptLeft = reward_prompt_left
        comicDetail.rewardPromptRight = reward_prompt_right
        comicDetail.cartoonStatus = cartoon_status
        comicDetail.horizontalImagePath = horizontal_image_path
        // coupon and urgeMore keep their raw integers, unlike supportHd, which is reduced to a
        // boolean above.
        comicDetail.coupon = is_coupon
        comicDetail.otherTag = other_tag
        comicDetail.liked = is_like
        comicDetail.updateInfo = update_info
        comicDetail.urgeMore = is_urge_more
        // A null evaluationInfo stays null through the safe call; otherwise its own conversion
        // method builds the Java form.
        comicDetail.evaluationInfo = evaluationInfo?.covertToJavaEvaluationInfo()

        return comicDetail
    }
}
