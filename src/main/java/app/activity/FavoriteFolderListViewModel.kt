/*
 * Maps the folder stream for one item type into a per-type result. Each time the folder list
 * observed for that type changes, the list is handed to the matching repository, and that
 * repository's output replaces it in the flow.
 */
package app.activity

import androidx.lifecycle.ViewModel
import com.sysato.comic.db.favorite.audio.FavoriteAudioDao
import com.sysato.comic.db.favorite.book.FavoriteBookRepository2
import com.sysato.comic.db.favorite.comic.FavoriteComicRepository
import com.sysato.comic.db.favorite.folder.FavoriteFolderRepository
import app.favorite.WatchHistoryRepository
import kotlinx.coroutines.flow.map

class FavoriteFolderListViewModel : ViewModel() {
    fun observeFolders(type: Int) =
        FavoriteFolderRepository.observeFoldersByType(type).map { folders ->
            when (type) {
                // Types 1 to 4 each go to a different store. Any other value throws inside map, so
                // the error surfaces when the flow is collected, not when observeFolders is
                // called.
                1 -> FavoriteComicRepository.getTitlesExcluding(folders)
                2 -> WatchHistoryRepository.loadUnsyncedItems(folders)
                3 -> FavoriteBookRepository2.getBooksExcluding(folders)
                4 -> FavoriteAudioDao.getAudiosExcluding(folders)
                else -> throw IllegalArgumentException("up supported type: $type")
            }
        }
}
