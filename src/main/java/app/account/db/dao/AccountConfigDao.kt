/*
 * Reads the stored login status row once, or watches it through LiveData, and stores a new status.
 */
package app.account.db.dao

import androidx.lifecycle.LiveData
import app.shared.core.db.LoginStatus

interface AccountConfigDao {
    fun getLoginStatus(): LoginStatus?
    fun getLoginStatusLiveData(): LiveData<LoginStatus?>
    fun insertLoginStatus(status: LoginStatus)
}
