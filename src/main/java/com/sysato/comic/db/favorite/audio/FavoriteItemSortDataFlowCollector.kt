/*
 * Forwards every upstream favorites list downstream after mapping each element with
 * toComicFavoriteItem, which keeps the order and the size.
 */
package com.sysato.comic.db.favorite.audio

import entity.AudioBookFavorite
import kotlinx.coroutines.flow.FlowCollector
import model.ComicFavoriteItem

class FavoriteItemSortDataFlowCollector internal constructor(private val downstream: FlowCollector<List<ComicFavoriteItem>>) : FlowCollector<List<AudioBookFavorite>> {
    override suspend fun emit(value: List<AudioBookFavorite>) {
        downstream.emit(value.map{it.toComicFavoriteItem()})
    }
}
