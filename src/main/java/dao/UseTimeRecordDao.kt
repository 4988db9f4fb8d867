package dao

import entity.UseTimeRecord

interface UseTimeRecordDao {
    fun insert(record: UseTimeRecord)

    /** The records that started at or after start under the given page key. */
    fun queryRecords(start: Long, pageKey: String): List<UseTimeRecord>?

    fun deleteBefore(start: Long)
}
