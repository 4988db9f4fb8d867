/*
 * Gson model for a user image upload response, holding the common ApiResult fields plus the upload
 * details under data, which may be null.
 */
package media.ake.showfun.main.person.model

import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult
import showfun.app.core.media.image.data.UploadImageData

data class UploadUserImageResult(
    @SerializedName("timestamp") override val timestamp: Int,
    @SerializedName("error_code") override val errorCode: Int,
    @SerializedName("message") override val message: String?,
    @SerializedName("status") override val status: String?,
    @SerializedName("data") val data: UploadImageData?
) : ApiResult()
