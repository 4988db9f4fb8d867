/*
 * Builds a merged favorites stream per media type and loads recommendation items for the bookcase.
 * createFavoriteFlow combines an item flow from one of four repositories with the matching folder
 * flow and drops items that are already placed in a folder. loadRecommends runs in viewModelScope
 * and asks RecommendFetcher for one page. It publishes the items through the items LiveData only
 * when the response succeeds.
 */
package app.bookcase.recommend

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.favorites.FavoriteSortData
import app.favorites.FavoriteFolderSortData
import app.favorites.FavoriteItemSortData
import com.sysato.comic.bookcase.favorite.model.BookcaseRecommendItem
import app.result.ApiResponse
import com.sysato.comic.db.favorite.audio.FavoriteAudioDao
import com.sysato.comic.db.favorite.book.FavoriteBookRepository2
import com.sysato.comic.db.favorite.comic.FavoriteComicRepository
import com.sysato.comic.db.favorite.folder.FavoriteFolderRepository
import app.favorite.WatchHistoryRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class BookcaseRecommendViewModel : ViewModel() {
    private val recommendFetcher = RecommendFetcher()

    private val _recommends = MutableLiveData<List<FavoriteSortData>>()
    val recommends: LiveData<List<FavoriteSortData>> = _recommends

    private val _items = MutableLiveData<List<BookcaseRecommendItem>>()
    val items: LiveData<List<BookcaseRecommendItem>> = _items

    /**
     * 创建收藏列表事件流
     */
    fun createFavoriteFlow(type: Int): Flow<List<FavoriteSortData>> {

        // Type codes 1 to 4 each pick a source, and any other value throws before any flow is
        // built.
        val itemFlow: Flow<List<FavoriteItemSortData>> = when (type) {
            1 -> FavoriteComicRepository.observeMappedComics()
            2 -> WatchHistoryRepository.observeAll()
            3 -> FavoriteBookRepository2.observeAll()
            4 -> FavoriteAudioDao.observeAll()
            else -> throw IllegalArgumentException("up supported type: $type")
        }

        // The combine below emits only after both flows have emitted once, and again whenever
        // either of them emits.
        val folderFlow = FavoriteFolderRepository.observeFilteredFolder(type)

        // 去掉已在收藏夹中的条目，再与收藏夹合并排序
        return combine(
            itemFlow,
            folderFlow
        ) { items: List<FavoriteItemSortData>, folders: List<FavoriteFolderSortData> ->
            val folderItems = folders.map {
                it.data.items.map { i ->
                    i.data.id
                }
            }
            // Flattens the folders' member ids into one list, so folders holding [2] and [5, 7]
            // give [2, 5, 7].
            val allFolderItems = mutableListOf<Int>()
            folderItems.map { f ->
                allFolderItems.addAll(f)
            }

            // Items whose id appears in any folder are dropped, so ids [1, 2, 3] with folder ids
            // [2] keep only 1 and 3. The contains check is a linear scan for each item.
            val cleanItems = items.filter {
                val data = it.data
                val id = data.id
                !allFolderItems.contains(id)
            }

            // Folders and the remaining items share one list ordered by FavoriteSortData's natural
            // ordering, which sort() requires to be Comparable.
            mutableListOf<FavoriteSortData>().apply {
                addAll(cleanItems)
                addAll(folders)
                sort()
            }
        }
    }

    fun loadRecommends(cartoonType: Int, page: Int) {
        viewModelScope.launch {
            // Maps cartoonType 0 to 3 to a collect tag, and any other value throws inside the
            // launched coroutine before any fetch.
            val collectTag = when (cartoonType) {
                0 -> "collect_comic"
                1 -> "collect_fiction"
                2 -> "collect_video"
                3 -> "collect_audio"
                else -> throw IllegalStateException("Un handle cartoonType: $cartoonType")
            }

            val response = recommendFetcher.getRecommend(
                type = cartoonType,
                page = page,
                collectTag = collectTag
            )

            // A Failure, or a Success whose result reports isSuccess false, leaves items
            // unchanged, so observers keep the previous list.
            when (response) {
                is ApiResponse.Success -> {
                    val result = response.data
                    if (result.isSuccess) {
                        // Assigning value directly works here because viewModelScope runs on the
                        // main thread.
                        _items.value = result.recommendItems
                    }
                }

                is ApiResponse.Failure -> {}
            }
        }
    }
}
