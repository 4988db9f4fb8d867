/*
 * Declares the storage contract for saved video favorites and supplies default methods that merge
 * incoming detail, sync and update records into the stored VideoFavoriteEntity rows. Most default
 * methods look up the row with fetchFavoriteById and then either save a modified copy or build a
 * new entity through saveFavorite. Only filterNewFavorites uses the non-suspending findFavorite
 * and updateFavorite pair instead. Where a method stamps recentDate from the clock, it stores
 * epoch seconds. Each save sets operate to 0, except in syncEpisodeStates, which sets it to -1.
 */
package app.favorite

import app.home.model.BookRef
import com.sysato.comic.models.ComicDetailResult
import com.sysato.comic.models.FavoriteUpdateItemV2
import com.sysato.comic.models.NewFavoriteDetail
import kotlinx.coroutines.flow.Flow

interface FavoriteRepository {

    fun findFavorite(id: Int, episodeCount: Int): VideoFavoriteEntity?
    suspend fun saveFavorite(favorite: VideoFavoriteEntity)
    fun updateFavorite(favorite: VideoFavoriteEntity)

    fun getDao(): Flow<List<VideoFavoriteEntity>>
    fun hasFavorite(id: Int): Boolean
    fun getCoverById(id: Int): String?
    fun getCachedFavorites(): List<VideoFavoriteEntity>
    fun clearCache()
    fun getFavoriteCount(): Int

    suspend fun fetchFavoriteByKey(timestamp: Long): List<VideoFavoriteEntity>
    suspend fun fetchFavoriteById(id: Int): VideoFavoriteEntity?
    suspend fun fetchAllFavorites()
    suspend fun markUpdatedSince(ids: List<Number>, timestamp: Long)
    suspend fun deleteStaleIn(ids: List<Number>, timestamp: Long)

    suspend fun deleteFavorites(ids: List<Number>): List<VideoFavoriteEntity>
    suspend fun removeFavorites(ids: List<Number>): List<VideoFavoriteEntity>
    suspend fun deleteFavoriteById(id: Int): List<Int>

    suspend fun insertFavorites(details: List<NewFavoriteDetail>)
    suspend fun updateFavorites(ids: ArrayList<Int>)
    suspend fun replaceFavorites(items: ArrayList<BookRef>)
    suspend fun insertFavoriteEntry(videoId: Int, episodeCount: Int, cover: String, name: String, actor: String, episodeStatus: Int)
    suspend fun addFavoriteModel(model: ComicDetailResult.ComicDetail)

    /**
     * Upserts from a detail model, turning a null imgUrl, title or author into an empty string. An
     * existing row keeps its isNew flag, while a new row starts with isNew 0. recentDate is stored
     * in seconds, so 1700000000123 ms becomes 1700000000.
     */
    suspend fun addFavorite(detail: ComicDetailResult.ComicDetail) {
        val videoId = detail.id
        val existing = fetchFavoriteById(videoId)
        val cover = detail.imgUrl ?: ""
        val name = detail.title ?: ""
        val actor = detail.author ?: ""
        val episodeCount = detail.episodesCount
        val episodeStatus = detail.status
        val updatedAt = detail.updateTime

        if (existing != null) {
            saveFavorite(
                existing.copy(
                    cover = cover,
                    name = name,
                    actor = actor,
                    episodeStatus = episodeStatus,
                    recentDate = System.currentTimeMillis() / 1000,
                    episodeCount = episodeCount,
                    updatedAt = updatedAt,
                    operate = 0
                )
            )
        } else {
            saveFavorite(
                VideoFavoriteEntity(
                    id = videoId,
                    cover = cover,
                    name = name,
                    actor = actor,
                    episodeStatus = episodeStatus,
                    isNew = 0,
                    recentDate = System.currentTimeMillis() / 1000,
                    episodeCount = episodeCount,
                    updatedAt = updatedAt,
                    operate = 0
                )
            )
        }
    }

    /**
     * Works the same way as addFavorite, but with values the caller passes in. On an existing row,
     * episodeStatus, updatedAt and isNew keep their stored values. A new row gets the constructor
     * defaults of 0 for these fields.
     */
    suspend fun insertFavoriteWithCover(
        videoId: Int,
        type: Int,
        cover: String,
        name: String,
        actor: String,
        episodeCount: Int
    ) {
        val existing = fetchFavoriteById(videoId)
        if (existing != null) {
            saveFavorite(
                existing.copy(
                    cover = cover,
                    name = name,
                    actor = actor,
                    recentDate = System.currentTimeMillis() / 1000,
                    episodeCount = episodeCount,
                    operate = 0
                )
            )
        } else {
            saveFavorite(
                VideoFavoriteEntity(
                    id = videoId,
                    name = name,
                    cover = cover,
                    actor = actor,
                    recentDate = System.currentTimeMillis() / 1000,
                    episodeCount = episodeCount,
                    operate = 0
                )
            )
        }
    }

    /**
     * Only updates ids that already have a stored row and never inserts, so unknown ids are
     * skipped. Each match has isNew cleared and recentDate refreshed.
     */
    suspend fun syncEpisodeStates(newEntries: ArrayList<Int>) {
        for (videoId in newEntries) {
            val existing = fetchFavoriteById(videoId)
            if (existing != null) {
                saveFavorite(
                    existing.copy(
                        recentDate = System.currentTimeMillis() / 1000,
                        isNew = 0,
                        operate = -1
                    )
                )
            }
        }
    }

    /**
     * Only updates existing rows, so details with no stored match are dropped. Setting id to
     * detail.id keeps the same id, because the row was found by that id. isNew and recentDate are
     * left unchanged.
     */
    suspend fun syncFavoriteDetails(details: List<NewFavoriteDetail>) {
        for (detail in details) {
            val existing = fetchFavoriteById(detail.id)
            if (existing != null) {
                val cover = detail.img_url ?: ""
                val actor = detail.author ?: ""
                val name = detail.title ?: ""
                saveFavorite(
                    existing.copy(
                        id = detail.id,
                        cover = cover ,
                        name = name,
                        actor = actor  ,
                        episodeStatus = detail.status,
                        episodeCount = detail.episodes_count,
                        updatedAt = detail.update_time,
                        operate = 0
                    )
                )
            }
        }
    }

    /**
     * Upserts using item.time as recentDate instead of the clock. A new row gets only id and time,
     * with empty strings and zero counts from the defaults.
     */
    suspend fun syncFavoriteItems(items: ArrayList<BookRef>) {
        for (item in items) {
            val id = item.id
            val existing = fetchFavoriteById(id)
            if (existing != null) {
                saveFavorite(
                    existing.copy(
                        id = id,
                        recentDate = item.time,
                        operate = 0
                    )
                )
            } else {
                saveFavorite(
                    VideoFavoriteEntity(
                        id = id,
                        recentDate = item.time,
                        operate = 0
                    )
                )
            }
        }
    }

    /**
     * Not suspending, so it runs on whatever thread calls it. Every item for which findFavorite
     * returns a row is saved with the item's episode count and update time and marked isNew 1.
     * That item is also added to the result. Items without a match are left out, and the input
     * order is kept. An empty list returns an empty list.
     */
    fun filterNewFavorites(
        items: ArrayList<FavoriteUpdateItemV2>
    ): ArrayList<FavoriteUpdateItemV2> {
        val changed = ArrayList<FavoriteUpdateItemV2>()
        for (item in items) {
            val existing = findFavorite(item.id, item.episodes_count)
            if (existing != null) {
                updateFavorite(
                    existing.copy(
                        episodeCount = item.episodes_count,
                        updatedAt = item.updated_at,
                        isNew = 1
                    )
                )
                changed.add(item)
            }
        }
        return changed
    }
}
