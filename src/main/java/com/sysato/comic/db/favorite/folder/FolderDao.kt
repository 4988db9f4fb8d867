package com.sysato.comic.db.favorite.folder

import app.folder.FolderContent
import kotlinx.coroutines.flow.Flow

interface FolderDao {
    suspend fun deleteAllContents()

    suspend fun insertAllContents(contents: List<FolderContent>)

    suspend fun getContentsByFolderKey(folderKey: String): List<FolderContent>

    suspend fun getContentsModifiedAfter(operateTime: Long): List<FolderContent>

    suspend fun resetFolderKeysByIds(ids: List<Number>, operateTime: Long)

    // Deletes stored contents not listed, with IN lists of at most 300 ids, then inserts contents
    // not stored yet and moves stored ones older than operateTime to the given folder.
    suspend fun refreshContents(contents: List<FolderContent>, operateTime: Long) {
        // Up to 300 contents, their ids go to deleteStaleContentsExcept; an empty list still makes
        // one call with no ids. Past 300, the stored ids not listed go to deleteStaleContentsIn in
        // batches of at most 300.
        if (contents.size <= 300) {
            deleteStaleContentsExcept(contents.map { it.id }, operateTime)
        } else {
            val keepIds = contents.map { it.id }.toHashSet()
            getAllContents().map { it.id }.filter { it !in keepIds }
                .chunked(300).forEach { deleteStaleContentsIn(it, operateTime) }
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

    suspend fun deleteStaleContentsIn(ids: List<Number>, operateTime: Long)
}
