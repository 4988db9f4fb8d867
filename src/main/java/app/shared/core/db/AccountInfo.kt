/*
 * Room entity for the account. Column names differ from the Kotlin names through ColumnInfo, and
 * every field has a default, so the class can be built with no arguments.
 */
package app.shared.core.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The logged-in user, the one row of show_fun_account_info.
 */
@Entity(tableName = "show_fun_account_info")
data class AccountInfo(
    @PrimaryKey @ColumnInfo(name = "_id") var rowId: Int = 0,
    @ColumnInfo(name = "user_id") var userId: Long = 0,
    @ColumnInfo(name = "nick_name") var nickName: String? = null,
    @ColumnInfo(name = "image_url") var avatarUrl: String? = null,
    @ColumnInfo(name = "gender") var gender: Int = 0,
    @ColumnInfo(name = "birthday") var birthday: String? = null,
    @ColumnInfo(name = "intro") var intro: String? = null
) {
    /**
     * The same value as userId under another name; it is a getter with no backing field, so Room
     * stores no column for it.
     */
    val id: Long get() = userId
}
