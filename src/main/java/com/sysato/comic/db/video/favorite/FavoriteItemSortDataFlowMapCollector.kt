/*
 * Converts every element of each upstream list with toComicFavoriteItem, keeping order and size,
 * and suspends until the downstream emit returns.
 */
package com.sysato.comic.db.video.favorite

import model.ComicFavoriteItem
import entity.FavoriteRecord
import kotlinx.coroutines.flow.FlowCollector

class FavoriteItemSortDataFlowMapCollector(
    private val downstream: FlowCollector<List<ComicFavoriteItem>>
) : FlowCollector<List<FavoriteRecord>> {

    override suspend fun emit(value: List<FavoriteRecord>) {
        downstream.emit(value.map { it.toComicFavoriteItem() })
    }


}
