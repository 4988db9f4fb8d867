/*
 * Wraps a reader paragraph and its text colour resource as a sortable list item whose equality and
 * hash depend on both values, so the same paragraph in another colour compares unequal.
 */
package app.text

import app.comic.detail.BaseRecyclerAdapter
import app.comic.detail.CameraAlbumListener
import app.comic.detail.SortableItem
import app.reader.ChapterParagraph

class TextItem(val paragraph: ChapterParagraph, var textColorResId: Int) : SortableItem() {
    init {
        // Sort key and priority come from fixed constants, so every TextItem starts with the same
        // ordering.
        sortKey = CameraAlbumListener.PICTURE
        setPriority(BaseRecyclerAdapter.PICTURE)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TextItem) return false

        if (paragraph != other.paragraph) return false
        return textColorResId == other.textColorResId
    }

    override fun hashCode(): Int {
        var result = paragraph.hashCode()
        // For example, a paragraph hash of 2 and colour id 5 give 31 * 2 + 5 = 67.
        result = 31 * result + textColorResId
        return result
    }

    override fun toString(): String {
        return "TextItem(paragraph=$paragraph, textColorResId=$textColorResId)"
    }
}
