/*
 * Wraps a flow of audio book favorite lists so that each list reaches collectors converted to
 * ComicFavoriteItem, through FavoriteItemSortDataFlowCollector.
 */
package com.sysato.comic.db.favorite.audio

import entity.AudioBookFavorite
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import model.ComicFavoriteItem

class FavoriteItemSortDataFlow(private val upstream: Flow<List<AudioBookFavorite>>) : Flow<List<ComicFavoriteItem>> {

    override suspend fun collect(collector: FlowCollector<List<ComicFavoriteItem>>) {
        upstream.collect(FavoriteItemSortDataFlowCollector(collector))
    }
}
