/*
 * Reads, observes, saves and clears the stored signed-in user's row in the local database.
 */
package app.account.db.dao

import androidx.lifecycle.LiveData
import app.shared.core.db.AccountInfo

interface AccountInfoDao {
    fun getCurrentUser(): AccountInfo?
    fun getCurrentUserLiveData(): LiveData<AccountInfo?>
    fun saveUser(user: AccountInfo)
    fun deleteAll()
}
