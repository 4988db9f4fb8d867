package app.community

/**
 * A comic label of a post's body, written in the editor as
 * `<cartoon_{:manga-title[NAME]:id[ID]}_cartoon>`; labelStr is the part between the markers, as
 * the post sends it.
 */
class PostContentLabelItem(type: ContentType, originData: String) : PostContentItem(type, originData) {
    val labelStr: String = originData.removePrefix("<cartoon_").removeSuffix("_cartoon>")
    val title: String? = labelStr.substringAfter(":manga-title[", "").substringBefore("]").ifEmpty { null }
    val id: Int = labelStr.substringAfter(":id[", "").substringBefore("]").toIntOrNull() ?: 0
}
