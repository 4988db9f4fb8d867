/*
 * Holds the parsed response of a video detail request. Gson fills the four status fields inherited
 * from ApiResult, plus an optional detail payload read from the "data" key. Equality, hashing and
 * the text form are all built from those five fields.
 */
package media.ake.showfun.main.detail.entity

import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

/**
 * Response result
 */
class VideoDetailInfoResult(
    @SerializedName("timestamp")
    override val timestamp: Int,

    @SerializedName("status")
    override val status: String,

    @SerializedName("error_code")
    override val errorCode: Int,

    @SerializedName("message")
    override val message: String,

    @SerializedName("data")
    val detailInfo: VideoDetail?
) : ApiResult() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VideoDetailInfoResult) return false

        if (message != other.message) return false
        if (timestamp != other.timestamp) return false
        if (status != other.status) return false
        if (errorCode != other.errorCode) return false
        if (detailInfo != other.detailInfo) return false

        return true
    }

    /**
     * Folds the same five fields that equals compares, in a fixed order with multiplier 31, so
     * objects that are equal get equal hashes. A null detailInfo adds 0.
     */
    override fun hashCode(): Int {
        var result = message.hashCode()
        result = 31 * result + timestamp
        result = 31 * result + status.hashCode()
        result = 31 * result + errorCode
        result = 31 * result + (detailInfo?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "VideoDetailInfoResult(message=$message, timestamp=$timestamp, status=$status, errorCode=$errorCode, detailInfo=$detailInfo)"
    }
}
