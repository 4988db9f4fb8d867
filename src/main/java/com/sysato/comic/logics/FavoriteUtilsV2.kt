/*
 * Checks the server for updates to every locally stored favorite and applies them to the local
 * databases. doFavoriteUpdateCheck gathers ids from the comic, video, book and audio book favorite
 * tables into one comma list and sends it to the API. It splits the returned items by type code,
 * lets each DAO apply its share, then passes the merged results to the sync helper and the folder
 * update. doUpdateFavoritesTask runs that check on GlobalScope and posts either the item list or a
 * RequestError to the given EventBus.
 */
package com.sysato.comic.logics

import app.network3.HttpClientManager
import api.FavoriteApiService
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.sysato.comic.db.favorite.audio.AudioBookFavoriteSource
import com.sysato.comic.db.favorite.book.BookFavoriteSource
import com.sysato.comic.db.favorite.comic.ComicFavoriteSource
import com.sysato.comic.db.favorite.folder.FolderSource
import com.sysato.comic.db.video.favorite.VideoFavoriteSource
import com.bravovio.web.RequestError
import app.auth.AppConfig
import favoritesync.FavoriteSyncHelper
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import requests.RequestTypes
import favoriteupdate.FavoriteSyncItem

object FavoriteUtilsV2 {

    /**
     * Created once, when the object is first used, and shared by every check.
     */
    val apiService = HttpClientManager.getInstance().createService(FavoriteApiService::class.java)

    fun doUpdateFavoritesTask(bus: EventBus) {
        // The coroutine belongs to no caller's scope, so it is not cancelled with any caller; the
        // outcome reaches subscribers only through the bus.
        GlobalScope.launch {
            val result = doFavoriteUpdateCheck()
            // Null comes only from a failed request or response; an empty list, meaning no
            // favorites or no updates, is posted as a normal result.
            if (result == null) {
                bus.post(RequestError(RequestTypes.FAVORITE_UPDATE_CHECK))
            }else{
                bus.post(result)
            }
        }
    }

    /**
     * Returns null on any failure, after logging it to Crashlytics, and an empty list when there
     * are no local favorites or the server reports no items.
     */
    suspend fun doFavoriteUpdateCheck(): ArrayList<FavoriteSyncItem>? {
        // Comma-separated ids of all local favorites, per content type
        val id = StringBuilder().apply {
            val comicFavorite = ComicFavoriteSource.dao.getAllFavorites()
            for (item in comicFavorite) {
                append(item.id).append(",")
            }
        }.toString()
        val favoriteVideo = StringBuilder().apply {
            val allFavorites = VideoFavoriteSource.dao.getAllFavorites()
            for (favoriteVideo in allFavorites) {
                append(favoriteVideo.id).append(",")
            }
        }.toString()
        val bookFavorite = StringBuilder().apply {
            val allFavorites = BookFavoriteSource.dao.getAllFavorites()
            for (item in allFavorites) {
                append(item.id).append(",")
            }
        }.toString()
        val audioBookFavorite = StringBuilder().apply {
            val allFavorites = AudioBookFavoriteSource.dao.getAllFavorites()
            for (item in allFavorites) {
                append(item.id).append(",")
            }
        }.toString()

        // Each id is followed by a comma, so the joined string keeps one trailing comma; comic ids
        // 5 and 9 plus video id 2 give "5,9,2,".
        val allId = id + favoriteVideo + bookFavorite + audioBookFavorite

        // Empty only when all four tables hold no favorites, and then the network call is skipped.
        if (allId.isEmpty()) {
            return ArrayList()
        }

        val updateResult = try {
            apiService.getFavoriteUpdates(allId)
        }catch (ex: Exception) {
            FirebaseCrashlytics.getInstance().log("GetFavoriteIdsTask Error uid: ${AppConfig.uid}")
            FirebaseCrashlytics.getInstance().recordException(ex)
            return null
        }

        // Exceptions from the DAOs, the sync helper or the folder update are caught here too and
        // make the result null, even if some updates were already written.
        try {
            if (updateResult.success) {
                if (updateResult.items == null || updateResult.items!!.size == 0){
                    return ArrayList()
                }
                val items = updateResult.items ?: ArrayList()
                val allItems = ArrayList<FavoriteSyncItem>()
                val comicItems = ArrayList<FavoriteSyncItem>()
                val videoItems = ArrayList<FavoriteSyncItem>()
                val bookItems = ArrayList<FavoriteSyncItem>()
                val audioBookItems = ArrayList<FavoriteSyncItem>()

                // Type codes: 1 comic, 2 video, 3 book, 4 audio book
                items.forEach {
                    if (1 == it.type) {
                        comicItems.add(it)
                    } else if (2 == it.type) {
                        videoItems.add(it)
                    }else if (3 == it.type) {
                        bookItems.add(it)
                    }else if (4 == it.type) {
                        audioBookItems.add(it)
                    }
                }

                // Results are appended in the order comic, video, book, audio book, and the caller
                // receives what each DAO returns, not the raw server items.
                if (comicItems.size > 0) {
                    val results = ComicFavoriteSource.dao.applyUpdates(comicItems)
                    allItems.addAll(results)
                }
                if (videoItems.size > 0) {
                    val results = VideoFavoriteSource.dao.applyUpdates(videoItems)
                    allItems.addAll(results)
                }
                if (bookItems.size > 0) {
                    val results = BookFavoriteSource.dao.applyUpdates(bookItems)
                    allItems.addAll(results)
                }
                if (audioBookItems.size > 0){
                    val results = AudioBookFavoriteSource.dao.applyUpdates(audioBookItems)
                    allItems.addAll(results)
                }
                if (allItems.isNotEmpty()) {
                    FavoriteSyncHelper.sync(allItems)
                }
                // Runs even when allItems is empty.
                FolderSource.doFolderInfoUpdateByFavoriteUpdate(allItems)
                return allItems
            }else{
                // When success is false, control falls through to the final return of null.
                FirebaseCrashlytics.getInstance().log("GetFavoriteIdsTask Error uid: ${AppConfig.uid}")
                FirebaseCrashlytics.getInstance().recordException(IllegalStateException("response failed: ${updateResult.message}"))
            }
        }catch (ex: Exception) {
            FirebaseCrashlytics.getInstance().log("GetFavoriteIdsTask Error uid: ${AppConfig.uid}")
            FirebaseCrashlytics.getInstance().recordException(ex)
        }
        return null
    }
}
