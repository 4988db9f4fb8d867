package com.sysato.comic.db.favorite.folder

import app.folder.FolderContent
import kotlinx.coroutines.flow.Flow

interface FolderDao {
    suspend fun deleteAllContents()

    suspend fun insertAllContents(contents: List<FolderContent>)

    suspend fun getContentsByFolderKey(folderKey: String): List<FolderContent>

    suspend fun getContentsModifiedAfter(operateTime: Long): List<FolderContent>

    suspend fun resetFolderKeysByIds(ids: List<Number>, operateTime: Long)

    // Passes the ids on in batches of at most 300, then inserts contents not stored yet
    // and moves stored ones older than operateTime to the given folder.
    suspend fun refreshContents(contents: List<FolderContent>, operateTime: Long) {
        // Ids go to deleteStaleContentsExcept in batches of at most 300: 650 contents make calls of 300,
        // 300 and 50. An empty list still makes one call with no ids.
        if (contents.size <= 300) {
            deleteStaleContentsExcept(contents.map { it.id }, operateTime)
        } else {
            contents.chunked(300).forEach { deleteStaleContentsExcept(it.map { it.id }, operateTime) }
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

    fun observeContentIdsByType(type: Int): Flow<List<Int>>

    suspend fun resetFolderKeysByKeys(folderKeys: List<String>, operateTime: Long)

    suspend fun resetFolderKeyById(id: Int, operateTime: Long)

    suspend fun getAllContents(): List<FolderContent>

    suspend fun getContentById(id: Int): FolderContent?

    suspend fun insertContent(folderContent: FolderContent)

    suspend fun getFolderKeysByIds(ids: List<Number>): List<String>

    suspend fun deleteStaleContentsExcept(keepIds: List<Number>, operateTime: Long)
}
