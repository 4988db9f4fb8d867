/*
 * Adapts a flow of favorite record lists into comic favorite item lists; each collect subscribes
 * upstream through a collector that converts every emitted list.
 */
package com.sysato.comic.db.video.favorite

import model.ComicFavoriteItem
import entity.FavoriteRecord
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FavoriteItemSortDataFlowMap(
    private val upstream: Flow<List<FavoriteRecord>>
) : Flow<List<ComicFavoriteItem>> {

    override suspend fun collect(collector: FlowCollector<List<ComicFavoriteItem>>) {
        val transformer = FavoriteItemSortDataFlowMapCollector(collector)
        upstream.collect(transformer)
    }

}
