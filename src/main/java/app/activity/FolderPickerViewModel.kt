/*
 * Thin view model that passes a type and a folder key straight to the folder repository's
 * observation call.
 */
package app.activity

import androidx.lifecycle.ViewModel
import com.sysato.comic.db.favorite.folder.FavoriteFolderRepository

class FolderPickerViewModel : ViewModel() {
    fun observeFoldersExcluding(type: Int, excludeFolderKey: String) =
        FavoriteFolderRepository.observeFolderWithItems(type, excludeFolderKey)
}
