/*
 * Room access to blocked danmu: adds one row, or reads every row unfiltered.
 */
package danmufilter

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface FilterDao {
    @Insert
    fun addFilter(filter: DanMuTextFilter)

    @Query("SELECT * FROM danmu_text_filter")
    fun getFilters(): List<DanMuTextFilter>
}
