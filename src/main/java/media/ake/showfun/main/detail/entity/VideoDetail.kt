package media.ake.showfun.main.detail.entity

import com.google.gson.annotations.SerializedName
import media.ake.showfun.widget.RelatedRecommendView

/**
 * A page of a video's detail: the video's title, its related recommendation, and its rows.
 */
data class VideoDetail(
    @SerializedName("title")
    val title: String?,
    @SerializedName("related_recommend")
    val relatedRecommend: RelatedRecommendView.RelatedRecommend?,
    @SerializedName("items")
    val items: ArrayList<VideoDetailItem>?
)
