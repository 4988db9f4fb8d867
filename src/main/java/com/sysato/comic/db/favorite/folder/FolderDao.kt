package com.sysato.comic.db.favorite.folder

import app.folder.FolderContent
import kotlinx.coroutines.flow.Flow

interface FolderDao {
    suspend fun getAllFolders()

    suspend fun insertFolders(folders: List<FolderContent>)

    suspend fun findFolderByKey(folderKey: String): List<FolderContent>

    suspend fun findFolderById(id: Long): List<FolderContent>

    suspend fun insertContents(ids: List<Number>, operateTime: Long)

    // Passes the ids on in batches of at most 300, then inserts contents not stored yet
    // and moves stored ones older than operateTime to the given folder.
    suspend fun deleteContents(contents: List<FolderContent>, operateTime: Long) {
        // Ids go to updateOperateTime in batches of at most 300: 650 contents make calls of 300,
        // 300 and 50. An empty list still makes one call with no ids.
        if (contents.size <= 300) {
            updateOperateTime(contents.map { it.id }, operateTime)
        } else {
            contents.chunked(300).forEach { updateOperateTime(it.map { it.id }, operateTime) }
        }
        // A stored entry is rewritten only when its operateTime is older, and only its folderKey
        // changes. An entry that is not stored is inserted as given.
        contents.forEach { c ->
            getContentById(c.id)?.let { dbbentry ->
                if (dbbentry.operateTime < operateTime) {
                    insertContent(dbbentry.copy(folderKey = c.folderKey))
                }
            } ?: run {
                insertContent(c)
            }
        }
    }

    fun observeFolderByType(type: Int): Flow<List<Int>>

    suspend fun markContentsRead(folderKeys: List<String>, operateTime: Long)

    suspend fun updateRecentDate(id: Int, operateTime: Long)

    suspend fun clearNewFlags(): List<FolderContent>

    suspend fun getContentById(id: Int): FolderContent?

    suspend fun insertContent(folderContent: FolderContent)

    suspend fun removeFolders(ids: List<Number>): List<String>

    suspend fun updateOperateTime(keepIds: List<Number>, operateTime: Long)
}
