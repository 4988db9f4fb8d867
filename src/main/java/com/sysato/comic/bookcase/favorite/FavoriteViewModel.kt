/*
 * Supplies the bookcase favourites screen with one sorted list that merges single favourites with
 * folders. Items already inside a folder are dropped from that list. The view model also holds
 * LiveData for that list and for recommendations, which the getRecommends extension fills.
 */
package com.sysato.comic.bookcase.favorite

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.sysato.comic.db.favorite.audio.AudioBookFavoriteSource
import com.sysato.comic.db.favorite.book.BookFavoriteSource
import com.sysato.comic.db.favorite.comic.ComicFavoriteSource
import com.sysato.comic.db.favorite.folder.FolderSource
import com.sysato.comic.db.video.favorite.VideoFavoriteSource
import favoritedata.FavoriteSortData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import recommend.RecommendItem

class FavoriteViewModel : ViewModel() {

    val favoriteRepository: FavoriteRepository = FavoriteRepository()

    /**
     * Type 1 is comic, 2 video, 3 book and 4 audio book. Any other value throws
     * IllegalArgumentException at call time, before any flow is collected.
     */
    fun getFavoriteFlow(cartoonType: Int): Flow<List<FavoriteSortData>> {
        val favoriteItemsFlow = when (cartoonType) {
            1 -> ComicFavoriteSource.getFavoriteItemSortDataFlow()
            2 -> VideoFavoriteSource.getFavoriteItemSortDataFlow()
            3 -> BookFavoriteSource.getFavoriteItemSortDataFlow()
            4 -> AudioBookFavoriteSource.getFavoriteItemSortDataFlow()
            else -> throw IllegalArgumentException("up supported type: $cartoonType")
        }

        val foldersFlow = FolderSource.queryFavoriteFolderSortDatasFlowByType(cartoonType)
        // combine emits again whenever either source emits, once both have emitted at least once.
        return combine(favoriteItemsFlow, foldersFlow) { items, folders ->
            // cartoons that sit in a folder are not listed again on their own
            val foldCartoonIds = folders
                .flatMap { it.folder.items.map { other -> other.favorite.cartoonId } }
                .toMutableList()
            // For example, favourites for cartoons 7 and 9 plus a folder holding 7 leave cartoon 9
            // and the folder in the list.
            items.filterNot { foldCartoonIds.contains(it.favorite.cartoonId) }.let {
                mutableListOf<FavoriteSortData>().apply {
                    addAll(it)
                    addAll(folders)
                    // Orders by FavoriteSortData's own natural ordering, highest first, with
                    // folders and items mixed together.
                    sortDescending()
                }
            }
        }
    }

    val itemsLiveData = MutableLiveData<List<FavoriteSortData>>()

    /**
     * recommendsLiveData is the same instance, so writes to _recommendList appear through it.
     */
    val _recommendList = MutableLiveData<List<RecommendItem>>()
    val recommendsLiveData: MutableLiveData<List<RecommendItem>> = _recommendList
}
