/*
 * Flow collector that turns each emitted list of IDs into the active favorites of one content type
 * whose IDs are not in that list.
 */
package com.sysato.comic.activity

import com.sysato.comic.db.favorite.audio.AudioBookFavoriteSource
import com.sysato.comic.db.favorite.book.BookFavoriteSource
import com.sysato.comic.db.favorite.comic.ComicFavoriteSource
import com.sysato.comic.db.video.favorite.VideoFavoriteSource
import kotlinx.coroutines.flow.FlowCollector

class FolderAddViewModelSortFlowCollector<T>(private val downstream: FlowCollector<T>, private val type: Int) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // A non-list value fails this cast; null is passed on to the query.
        val ids = value as List<*>?
        downstream.emit(when (type) {
            1 -> ComicFavoriteSource.getAllActiveFavoritesByNotInIds(ids)
            2 -> VideoFavoriteSource.getAllActiveFavoritesByNotInIds(ids)
            3 -> BookFavoriteSource.getAllActiveFavoritesByNotInIds(ids)
            4 -> AudioBookFavoriteSource.getAllActiveFavoritesByNotInIds(ids)
            else -> throw IllegalArgumentException("up supported type: $type")
        } as T)
    }
}
