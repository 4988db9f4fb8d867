/*
 * Holds one table-of-contents entry and compares entries by value across all five fields,
 * including the private path.
 */
package app.toc

class TocItem(
        val md5: String,
        val title: String,
        val index: Int,
        private val path: String,
        val historyIndex: Int
) {
    fun isCurrent(): Boolean {
        // An entry is current when its own index equals historyIndex; for example, index 4 with
        // historyIndex 4 is current.
        return index == historyIndex
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TocItem) return false

        if (md5 != other.md5) return false
        if (title != other.title) return false
        if (index != other.index) return false
        if (path != other.path) return false
        return historyIndex == other.historyIndex
    }

    override fun hashCode(): Int {
        // Combines the same fields that equals compares, using the usual 31 multiplier, so equal
        // items hash alike.
        var result = md5.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + index
        result = 31 * result + path.hashCode()
        result = 31 * result + historyIndex
        return result
    }

    override fun toString(): String {
        return "TocItem(md5=$md5, title=$title, index=$index, path=$path, historyIndex=$historyIndex)"
    }

}
