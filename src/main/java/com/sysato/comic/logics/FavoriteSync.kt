/*
 * Wraps FavoriteSyncTask for callers that need counts: startSyncWithCallback requests a sync and,
 * in the block it hands over, counts the stored rows of three repositories, while isSyncDone reads
 * whether a sync is still pending.
 */
package com.sysato.comic.logics

import android.os.Handler
import android.os.Looper
import app.dormenix.FavoriteSyncTask
import app.favorite.WatchHistoryRepository
import com.sysato.comic.db.favorite.book.FavoriteBookRepository2
import com.sysato.comic.db.favorite.comic.FavoriteComicRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlin.concurrent.thread

/** The older favorites page's cloud sync: FavoriteSyncTask's sync, answered with each type's favorites stored after it. */
object FavoriteSync {

    fun interface SyncCallback {
        fun onItemsSynced(comicCount: Int, bookCount: Int, videoCount: Int)
    }

    @JvmStatic
    fun isSyncDone(): Boolean = !FavoriteSyncTask.isPendingSync()

    @JvmStatic
    fun startSyncWithCallback(callback: SyncCallback) {
        FavoriteSyncTask.requestSync({
            thread(name = "favorite-sync-count") {
                // runBlocking holds only this worker thread, and first() takes each flow's current
                // list, so the counts are a snapshot; the third count is the watch-history row
                // count.
                val counts = runBlocking {
                    intArrayOf(FavoriteComicRepository.observeMappedComics().first().size,
                            FavoriteBookRepository2.observeAll().first().size,
                            WatchHistoryRepository.observeAll().first().size)
                }
                // Posted to the main looper so the callback can touch views.
                Handler(Looper.getMainLooper()).post { callback.onItemsSynced(counts[0], counts[1], counts[2]) }
            }
        })
    }
}
