package app.common.shared.video.recommend

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import media.ake.showfun.menu.ShareInfo
import media.ake.showfun.model.ShareInfoV1
import media.ake.showfun.video.model.VideoRecommendPageItemDeserializer
import media.ake.showfun.widget.RelatedRecommendView

/**
 * The page after an episode ends: its rows and the server's related recommendation.
 */
class RecommendPage(
    @SerializedName("items") val items: List<PageItem>?,
    @SerializedName("related") val related: RelatedRecommendView.RelatedRecommend?
)

/** One row of the page; the server names its kind in "type" (see VideoRecommendPageItemDeserializer). */
@JsonAdapter(VideoRecommendPageItemDeserializer::class)
sealed class PageItem

class PageHeaderItem(val header: PageHeader) : PageItem()

class LineTitleItem(val title: String) : PageItem()

class RecommendItem(val data: RecommendItemData) : PageItem()

/** The video that just ended: title, cover, whether the user collected it, what a share sends. */
class PageHeader(
    @SerializedName("video_title") val title: String?,
    @SerializedName("image_url") val cover: String?,
    @SerializedName("collect_state") var collectState: Int,
    @SerializedName("share_info") val shareInfo: ShareInfo?,
    @SerializedName("share_v1") val shareV1: ShareInfoV1?
) {
    val isCollected: Boolean?
        get() = collectState == 1
}

/** A recommended video's card and the link it opens. */
class RecommendItemData(
    @SerializedName("video_title") val title: String?,
    @SerializedName("image_url") val cover: String?,
    @SerializedName("action_url") val actionUrl: String?
)
