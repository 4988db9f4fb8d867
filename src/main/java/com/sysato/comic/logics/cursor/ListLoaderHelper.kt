package com.sysato.comic.logics.cursor

import android.os.Handler
import android.os.Looper
import app.favorites.FavoriteItemSortData
import com.sysato.comic.models.ComicDetailResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlin.concurrent.thread

/** Loads a list page's rows off the main thread and hands them to the page on it. */
object ListLoaderHelper {

    fun interface ResultCallback {
        fun onResult(result: Any?)
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    /** The rows the loader reads (a history provider's or store's list). */
    @JvmStatic
    fun load(loader: () -> List<*>?, callback: ResultCallback) {
        thread(name = "list-loader") {
            val rows = ArrayList(loader() ?: emptyList<Any>())
            mainHandler.post { callback.onResult(rows) }
        }
    }

    /** The favorites stored now, newest first, as the works the older list pages show. */
    @JvmStatic
    fun loadFavorites(favorites: Flow<List<FavoriteItemSortData>>, callback: ResultCallback) {
        thread(name = "list-loader") {
            val rows = runBlocking { favorites.first() }.sortedByDescending { it.updatedAt }.mapTo(ArrayList()) {
                ComicDetailResult.ComicDetail().apply {
                    id = it.data.id
                    title = it.data.name
                    imgUrl = it.data.imgUrl
                    type = it.data.type
                    episodesCount = it.data.episodesCount
                    favoriteNew = it.isNew
                }
            }
            mainHandler.post { callback.onResult(rows) }
        }
    }
}
