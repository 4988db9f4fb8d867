/*
 * Holds the parsed response of an episode list request. Gson fills the inherited status fields,
 * plus an optional list of VideoEpisode read from the "data" key. Equality, hashing and the text
 * form cover all five fields.
 */
package media.ake.showfun.main.detail.entity

import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult
import media.ake.showfun.model.VideoEpisode

/**
 * Response result
 */
class VideoEpisodeResult(

    @SerializedName("status")
    override val status: String,

    @SerializedName("message")
    override val message: String,

    @SerializedName("timestamp")
    override val timestamp: Int,

    @SerializedName("error_code")
    override val errorCode: Int,

    @SerializedName("data")
    val episodes: List<VideoEpisode>?
) : ApiResult() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VideoEpisodeResult) return false

        if (status != other.status) return false
        if (message != other.message) return false
        if (timestamp != other.timestamp) return false
        if (errorCode != other.errorCode) return false
        // List equality compares elements in order. The same episodes in a different order make
        // two results unequal, and a null list never equals an empty one.
        if (episodes != other.episodes) return false

        return true
    }

    override fun hashCode(): Int {
        var result = status.hashCode()
        result = 31 * result + message.hashCode()
        result = 31 * result + timestamp
        result = 31 * result + errorCode
        // A null list adds 0, while an empty list hashes to 1 under the List contract, so the two
        // cases hash differently.
        result = 31 * result + (episodes?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "VideoEpisodeResult(status=$status, message=$message, timestamp=$timestamp, errorCode=$errorCode, episodes=$episodes)"
    }
}
