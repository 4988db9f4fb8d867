/*
 * Keeps comic details in one in-memory map keyed by id, with synchronized reads and writes for
 * concurrent callers.
 */
package app.comic.cache

import com.sysato.comic.models.ComicDetailKt

object ComicDetailCache {
    private val cache = HashMap<Int?, ComicDetailKt?>()

    @Synchronized
    fun getCachedDetail(videoId: Int?): ComicDetailKt? {
        if (videoId != null && cache.containsKey(videoId)) {
            return cache[videoId]
        }
        return null
    }

    @Synchronized
    fun putDetail(videoInfo: ComicDetailKt): ComicDetailKt? {
        // A later detail with the same id replaces the earlier entry.
        cache[videoInfo.id] = videoInfo
        return videoInfo
    }
}
