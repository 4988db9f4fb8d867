package com.sysato.comic.dialog

import androidx.lifecycle.ViewModel
import app.favorites.FavoriteFolderSortData
import com.sysato.comic.db.favorite.folder.FavoriteFolderRepository
import kotlinx.coroutines.flow.Flow

/**
 * The folder page's data: one folder with its works, emitted again on every change (null once
 * the folder is gone).
 */
class FavoriteFolderViewModel : ViewModel() {
    fun getFolderByKey(key: String): Flow<FavoriteFolderSortData?> = FavoriteFolderRepository.observeFolderList(key)
}
