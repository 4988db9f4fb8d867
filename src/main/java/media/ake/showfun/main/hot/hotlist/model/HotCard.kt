package media.ake.showfun.main.hot.hotlist.model

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import media.ake.showfun.model.VideoInfo

/**
 * A card of a hot list, as the server sends it ({"type": ..., "data": ...}, read by
 * [HotCardDeserializer]): a title, a banner, or a video (its cover and title) in one, two or three
 * columns or with its description beside it. A card with an [actionUrl] opens that link instead
 * of its video.
 */
@JsonAdapter(HotCardDeserializer::class)
sealed class HotCard {
    @SerializedName("title")
    var title: String? = null

    @SerializedName("image_url")
    var imageUrl: String? = null

    @SerializedName("action_url")
    var actionUrl: String? = null

    @SerializedName("video")
    var video: VideoInfo? = null

    class TitleCard : HotCard()

    class BannerCard : HotCard()

    class OneColumnCard : HotCard()

    class TwoColumnCard : HotCard()

    class ThreeColumnCard : HotCard()

    class LeftImageRightDescriptionCard : HotCard() {
        @SerializedName("description")
        var description: String? = null
    }
}
