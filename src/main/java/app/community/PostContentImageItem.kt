package app.community

/**
 * An image of a post's body, written in the editor as `<img_<img src="PATH">_img>`.
 * localImagePath is the tag inside the markers; webImageUrl is that tag with the uploaded URL.
 */
class PostContentImageItem(type: ContentType, originData: String) : PostContentItem(type, originData) {
    var localImagePath: String? = originData.removePrefix("<img_").removeSuffix("_img>")
    var webImageUrl: String? = null

    /** The file path in the tag's src attribute. */
    fun extractLocalImagePath(): String =
        localImagePath?.substringAfter("src=\"", "")?.substringBefore("\"") ?: ""
}
