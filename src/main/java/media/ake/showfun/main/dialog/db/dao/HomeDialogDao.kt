/*
 * Declares reading, inserting and pruning of home_dialog rows.
 */
package media.ake.showfun.main.dialog.db.dao

import media.ake.showfun.main.dialog.db.entity.HomeDialogEntity

interface HomeDialogDao {
    fun getAll(): List<HomeDialogEntity>
    fun insert(entity: HomeDialogEntity)
    fun keepOnly(ids: List<Int>)
}
