package app.shared.core.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Whether the user is logged in, the one row of show_fun_login_status.
 */
@Entity(tableName = "show_fun_login_status")
data class LoginStatus(
    @PrimaryKey @ColumnInfo(name = "_id") var rowId: Int = 0,
    @ColumnInfo(name = "status") var loggedIn: Boolean = false
)
