package dao

import record.ReportRecord

interface ReportDao {
    fun insert(record: ReportRecord)

    /** The oldest stored events, at most limit of them. */
    fun getRecords(limit: Int): List<ReportRecord>

    /** Drops the events up to and including maxId (the ones uploaded). */
    fun deleteRecords(maxId: Int)
}
