package app.community

/**
 * One piece of a post's body as the composer splits it: text, an image or a comic label, with the
 * markup it stands under in the editor (originData).
 */
open class PostContentItem(val type: ContentType, var originData: String)
