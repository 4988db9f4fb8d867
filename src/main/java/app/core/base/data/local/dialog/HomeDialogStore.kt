package app.core.base.data.local.dialog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import media.ake.showfun.ShowFunApplication
import media.ake.showfun.main.dialog.db.HomeDialogDatabase
import media.ake.showfun.main.dialog.db.entity.HomeDialogEntity

/**
 * The home popups already shown (home_dialog.db), read and written off the main thread.
 */
object HomeDialogStore {
    private val dao get() = HomeDialogDatabase.getInstance(ShowFunApplication.instance).dao()

    suspend fun getAll(): List<HomeDialogEntity> = withContext(Dispatchers.IO) { dao.getAll() }

    suspend fun insert(entity: HomeDialogEntity) = withContext(Dispatchers.IO) { dao.insert(entity) }

    /**
     * The server's list of running popups replaces the stored one: others are forgotten, new ones
     * are kept as not shown yet.
     */
    suspend fun saveIds(ids: List<Int>) = withContext(Dispatchers.IO) {
        dao.keepOnly(ids)
        val known = dao.getAll().map { it.id }
        ids.filterNot { it in known }.forEach { dao.insert(HomeDialogEntity(it, 0, "")) }
    }
}
