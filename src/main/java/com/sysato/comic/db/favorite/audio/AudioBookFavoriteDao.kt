/*
 * Stores audio-book favorites. The abstract members are the row queries and writes, and the
 * default methods are built on them: each reads a row with findById or findByIdWithFewerEpisodes,
 * copies it with some fields changed, and writes it back with upsertEntity or updateEntity. Rows
 * are marked rather than deleted here: markRemoved sets operate to -1, and updateDetails and
 * saveRefs set it back to 0.
 */
package com.sysato.comic.db.favorite.audio

import app.audiobook.AudioBookFavoriteEntity
import app.home.model.BookRef
import com.sysato.comic.models.FavoriteUpdateItemV2
import com.sysato.comic.models.NewFavoriteDetail
import kotlinx.coroutines.flow.Flow

interface AudioBookFavoriteDao {

    fun getAll(): List<AudioBookFavoriteEntity>

    suspend fun findById(id: Int): AudioBookFavoriteEntity?

    suspend fun upsertEntity(entity: AudioBookFavoriteEntity)

    fun updateEntity(favorite: AudioBookFavoriteEntity)

    fun findByIdWithFewerEpisodes(id: Int, episodeCount: Int): AudioBookFavoriteEntity?

    suspend fun getNewerThan(timestamp: Long): List<AudioBookFavoriteEntity>?

    suspend fun findByIds(ids: List<Number>): List<AudioBookFavoriteEntity>?

    suspend fun getAllExcept(ids: List<Number>): List<AudioBookFavoriteEntity>?

    suspend fun deleteAll()

    suspend fun purgeDeleted()

    fun count(): Int

    fun getCover(id: Int): String?

    suspend fun getUnnamedIds(limit: Int): List<Int>?

    fun isFavorite(id: Int): Boolean

    fun observeAll(): Flow<List<AudioBookFavoriteEntity>>

    suspend fun deleteStaleExcept(ids: List<Number>, timestamp: Long)

    suspend fun deleteStaleIn(ids: List<Number>, timestamp: Long)

    /**
     * Each item goes through upsertEntity one at a time, in list order; an empty list writes
     * nothing.
     */
    suspend fun insertAll(items: ArrayList<AudioBookFavoriteEntity>) {
        for (item in items) {
            upsertEntity(item)
        }
    }

    // Flags stored favorites that match the update items as new and returns the matched items.
    fun filterUpdateItems(items: java.util.ArrayList<FavoriteUpdateItemV2>): java.util.ArrayList<FavoriteUpdateItemV2> {
        val result = java.util.ArrayList<FavoriteUpdateItemV2>()
        for (item in items) {
            // Only items for which this lookup returns a row are flagged and kept, so three items
            // with one match give a one-item result.
            val existing = findByIdWithFewerEpisodes(item.id, item.episodes_count)
            if (existing != null) {
                updateEntity(existing.copy(episodeCount = item.episodes_count, isNew = 1, updatedAt = item.updated_at))
                result.add(item)
            }
        }
        return result
    }

    suspend fun markRemoved(ids: List<Int>) {
        // Ids with no stored row are skipped and no row is created for them.
        for (id in ids) {
            val entity = findById(id)
            if (entity != null) {
                // Dividing milliseconds by 1000 stores seconds, so 5000 ms becomes 5.
                upsertEntity(entity.copy(operate = -1, isNew = 0, recentDate = System.currentTimeMillis() / 1000))
            }
        }
    }

    suspend fun updateDetails(details: List<NewFavoriteDetail>) {
        for (detail in details) {
            val entity = findById(detail.id)
            if (entity != null) {
                // Null text fields become empty strings because the table declares cover, name and
                // actor NOT NULL; setting operate to 0 clears a -1 removal mark.
                upsertEntity(entity.copy(
                    cover = detail.img_url ?: "",
                    name = detail.title ?: "",
                    actor = detail.author ?: "",
                    episodeStatus = detail.status,
                    episodeCount = detail.episodes_count,
                    operate = 0,
                    updatedAt = detail.update_time
                ))
            }
        }
    }

    suspend fun saveRefs(bookRefs: java.util.ArrayList<BookRef>) {
        for (bookRef in bookRefs) {
            val existing = findById(bookRef.id)
            // An existing row keeps all its other fields; only operate and recentDate change.
            if (existing != null) {
                upsertEntity(existing.copy(
                    operate = 0,
                    recentDate = bookRef.time
                ))
            } else {
                // A missing id gets a new row whose other fields come from the entity's
                // constructor defaults.
                upsertEntity(AudioBookFavoriteEntity(
                    id = bookRef.id,
                    operate = 0,
                    recentDate = bookRef.time
                ))
            }
        }
    }
}
