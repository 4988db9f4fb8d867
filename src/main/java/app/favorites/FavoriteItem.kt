/*
 * Holds the display fields of one favorited work, with equality over all seven properties, so
 * identical entries compare equal and hash alike.
 */
package app.favorites

class FavoriteItem(
    val id: Int,
    val imgUrl: String,
    val name: String,
    val episodesCount: Int,
    val status: Int,
    val type: Int,
    val isShowNew: Int
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FavoriteItem) return false

        if (id != other.id) return false
        if (imgUrl != other.imgUrl) return false
        if (name != other.name) return false
        if (episodesCount != other.episodesCount) return false
        if (status != other.status) return false
        if (type != other.type) return false
        if (isShowNew != other.isShowNew) return false

        return true
    }

    override fun hashCode(): Int {
        // Mixes each field in declaration order with multiplier 31, and Int fields are added
        // directly. For example, id 1 followed by an imgUrl hash h gives 31 + h before name is
        // mixed in.
        var result = id
        result = 31 * result + imgUrl.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + episodesCount
        result = 31 * result + status
        result = 31 * result + type
        result = 31 * result + isShowNew
        return result
    }

    override fun toString(): String {
        return "FavoriteItem(id=$id, imgUrl=$imgUrl, name=$name, episodesCount=$episodesCount, status=$status, type=$type, isShowNew=$isShowNew)"
    }
}
