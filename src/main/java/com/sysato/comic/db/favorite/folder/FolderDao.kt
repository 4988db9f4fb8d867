package com.sysato.comic.db.favorite.folder

import flow.EvaluationFlow
import model.FolderContent

interface FolderDao {
    suspend fun getAllFolders(): List<Folder>

    suspend fun findFolderByKey(key: String): Folder?

    suspend fun insertFolders(folders: List<Folder>)

    fun observeFolderByType(type: Int): EvaluationFlow<Folder>

    suspend fun findFolderById(folderId: Long): Folder?

    // Passes the ids on in batches of at most 300, then inserts contents not stored yet
    // and moves stored ones older than operateTime to the given folder.
    suspend fun updateContents(contents: List<FolderContent>, operateTime: Long) {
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

    suspend fun updateOperateTime(ids: List<Int>, operateTime: Long)

    suspend fun getContentById(id: Int): FolderContent?

    suspend fun insertContent(folderContents: FolderContent)

    suspend fun removeFolders(folders: List<Folder>)

    suspend fun insertContents(folderContents: List<FolderContent>, now: Long)

    suspend fun deleteContents(contentIds: List<Int>, folderKey: Long)

    suspend fun updateRecentDate(folderId: Int, now: Long)

    suspend fun clearNewFlags()
}
