/*
 * Adapts a flow of BookFavorite lists into a flow of ComicFavoriteItem lists: each collect
 * subscribes upstream through a FavoriteItemSortDataFlowMapCollector that converts every emitted
 * list.
 */
package com.sysato.comic.db.favorite.book

import bookfavorite.BookFavorite
import favoriteitem.ComicFavoriteItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 方便Flow<>.toModel操作
 */
internal class FavoriteItemSortDataFlowMap(
    private val upStream: Flow<List<BookFavorite>>
): Flow<List<ComicFavoriteItem>> {
    override suspend fun collect(collector: FlowCollector<List<ComicFavoriteItem>>) {
        val emission = FavoriteItemSortDataFlowMapCollector(collector)
        upStream.collect(emission)
    }
}
