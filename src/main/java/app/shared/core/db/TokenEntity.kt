package app.shared.core.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The login token, the one row of show_fun_user_token.
 */
@Entity(tableName = "show_fun_user_token")
data class TokenEntity(
    @PrimaryKey @ColumnInfo(name = "_id") var rowId: Int = 0,
    @ColumnInfo(name = "token") var token: String
)
