package media.ake.showfun.main.dialog.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A home popup: when it was last shown (0: not yet) and the key of that showing.
 */
@Entity(tableName = "home_dialog")
data class HomeDialogEntity(
    @PrimaryKey @ColumnInfo(name = "id") val id: Int,
    @ColumnInfo(name = "saved_at") val savedAt: Long,
    @ColumnInfo(name = "expired_time") val expiredTime: String
)
