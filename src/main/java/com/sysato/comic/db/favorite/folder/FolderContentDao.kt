/*
 * Keeps the folder_content_table rows that link a content id to a folder key, each stamped with an
 * operate_time. The simple reads and writes are single Room queries. The reset queries set
 * folder_key to the literal '-1' and restamp rows. refreshContents reconciles the table with an
 * incoming list inside one transaction: it first deletes older rows missing from the list, then
 * inserts new ids or rewrites the folder key of older stored rows.
 */
package com.sysato.comic.db.favorite.folder

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import folderdata.FolderContentEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface FolderContentDao {
    /**
     * On a key conflict the stored row is overwritten. refreshContents relies on this to update an
     * existing id in place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: FolderContentEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(entities: List<FolderContentEntity>)

    @Query("SELECT * FROM folder_content_table")
    suspend fun getAll(): List<FolderContentEntity>

    @Query("SELECT * FROM folder_content_table WHERE id = :id")
    suspend fun getById(id: Int): FolderContentEntity?

    @Query("SELECT * FROM folder_content_table WHERE folder_key = :key")
    suspend fun getByFolderKey(key: String): List<FolderContentEntity>

    /** 查出所有变更过的 folder_content，满足 operate_time > time */
    @Query("SELECT * FROM folder_content_table WHERE operate_time > :time")
    suspend fun getModifiedAfter(time: Long): List<FolderContentEntity>

    /**删除不在 ids 中且 operate_time 早于 time 的内容*/
    @Query("DELETE FROM folder_content_table WHERE id NOT IN (:ids) AND operate_time < :time")
    suspend fun deleteStaleExcept(ids: List<Int>, time: Long)

    /**删除在 ids 中且 operate_time 早于 time 的内容*/
    @Query("DELETE FROM folder_content_table WHERE id IN (:ids) AND operate_time < :time")
    suspend fun deleteStaleIn(ids: List<Int>, time: Long)

    /**
     * Because operate_time is set to the given time, these rows are returned by getModifiedAfter
     * for any earlier time.
     */
    @Query("UPDATE folder_content_table SET folder_key = '-1',operate_time =:time WHERE id = :id")
    suspend fun resetFolderKeyById(id: Int, time: Long)

    @Query("UPDATE folder_content_table SET folder_key = '-1',operate_time =:time WHERE id IN (:ids)")
    suspend fun resetFolderKeysByIds(ids: List<Int>, time: Long)

    @Query("UPDATE folder_content_table SET folder_key = '-1',operate_time =:time WHERE folder_key IN (:keys)")
    suspend fun resetFolderKeysByKeys(keys: List<String>, time: Long)

    @Query("DELETE FROM folder_content_table")
    suspend fun deleteAll()

    /**通过 type 监听收藏下的全部 id */
    @Query("SELECT id FROM folder_content_table AS a,folder_table AS b WHERE b.type = :type AND a.folder_key = b.`key`")
    fun observeIdsByType(type: Int): Flow<List<Int>>

    /**
     * Rows whose operate_time is not earlier than time survive both the delete and the rewrite.
     * With time 200, a row stamped 250 is left as is.
     */
    @Transaction
    suspend fun refreshContents(entities: List<FolderContentEntity>, time: Long) {
        // 超过 300 条时按每 300 条分批删除
        if (entities.size <= 300) {
            deleteStaleExcept(entities.map { content -> content.id }, time)
        } else {
            // Above 300 entities, the ids to drop are worked out in memory, so each IN list stays
            // at no more than 300 bound parameters.
            val keepIds = entities.map { content -> content.id }.toHashSet()
            val staleIds = getAll().filter { content -> content.id !in keepIds }.map { content -> content.id }
            staleIds.chunked(300).forEach {
                deleteStaleIn(it, time)
            }
        }
        entities.forEach {
            val contentId = it.id
            val contentInDb = getById(contentId)
            if (contentInDb != null) {
                // For a stored row at 100 and time 200, only the folder key changes. The row keeps
                // operateTime 100, so getModifiedAfter(150) won't report it.
                if (contentInDb.operateTime < time) {
                    insert(
                        FolderContentEntity(
                            contentInDb.id,
                            it.folderKey,
                            contentInDb.operateTime
                        )
                    )
                }
            } else {
                insert(it)
            }

        }

    }

    /**
     * Returns one key per matching row, so keys can repeat.
     */
    @Query("SELECT folder_key FROM folder_content_table WHERE id IN (:ids)")
    suspend fun getFolderKeysByIds(ids: List<Int>): List<String>

}
