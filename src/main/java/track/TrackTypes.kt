package track

import app.navigate.ContentTypeNames

/**
 * The content type names that tracking events carry.
 */
object TrackTypes {
    fun of(contentType: Int): String = ContentTypeNames.nameOf(contentType)
}
