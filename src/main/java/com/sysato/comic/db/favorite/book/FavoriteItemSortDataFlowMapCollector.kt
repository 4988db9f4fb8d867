/*
 * Converts each BookFavorite list from upstream with toComicFavoriteItem and forwards the
 * converted list in one emit, keeping order and empty lists.
 */
package com.sysato.comic.db.favorite.book

import bookfavorite.BookFavorite
import favoriteitem.ComicFavoriteItem
import kotlinx.coroutines.flow.FlowCollector

internal class FavoriteItemSortDataFlowMapCollector(
    private val outerFactory: FlowCollector<List<ComicFavoriteItem>>,
) : FlowCollector<List<BookFavorite>> {
    override suspend fun emit(value: List<BookFavorite>) {
        outerFactory.emit(value.map { it.toComicFavoriteItem() })
    }
}
