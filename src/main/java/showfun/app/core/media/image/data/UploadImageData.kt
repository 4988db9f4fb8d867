package showfun.app.core.media.image.data

import com.google.gson.annotations.SerializedName

/**
 * An uploaded image: where the server now serves it.
 */
data class UploadImageData(@SerializedName("image_url") val imageUrl: String? = null)
