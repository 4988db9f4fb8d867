package ui

import androidx.recyclerview.widget.GridLayoutManager
import com.sysato.comic.bookcase.favorite.NewFavoriteFragment

/**
 * The favorites grid's three columns: a work or folder takes one, the empty page (with its
 * recommendations) the whole row.
 */
class FavoriteSpanSizeLookup(private val fragment: NewFavoriteFragment) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int = if (fragment.isFullSpan(position)) 3 else 1
}
