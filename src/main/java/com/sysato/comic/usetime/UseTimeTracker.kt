/*
 * Measures how long each page stays in front and stores each interval as a UseTimeRecord tagged
 * with the current session counter id. getInstance creates one shared tracker and reads the latest
 * counter id once. switchPage then closes the previous page's interval on each page change. finish
 * records the last interval, inserts a new counter row and drops the singleton, so the next
 * getInstance starts a new session. getTodaySeconds and clearOldData both work from local midnight
 * of the current day.
 */
package com.sysato.comic.usetime

import android.content.Context
import entity.AccountRequest
import entity.UseTimeRecord
import java.util.Calendar
import java.util.Date

class UseTimeTracker private constructor(
    private val appContext: Context
) {
    private var currentPageKey: String = ""
    private var previousPageKey: String = ""
    /**
     * A value of 0 means no interval is open yet. Times are epoch milliseconds.
     */
    private var startTime: Long = 0
    /**
     * This is the id of the newest counter row when the tracker was created. It is not refreshed
     * by clearCounter.
     */
    private var sessionCount: Int = 0

    companion object Tracker {
        @Volatile
        private var instance: UseTimeTracker? = null

        // Start of the current day (hour, minute, second and millisecond set to zero)
        private fun getTodayStart(): Long {
            val calendar = Calendar.getInstance()
            calendar.time = Date()
            calendar.set(Calendar.HOUR_OF_DAY, 0)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            return calendar.time.time
        }

        fun getInstance(context: Context): UseTimeTracker {
            val existing = instance
            if (existing != null) return existing
            // Locks on the companion object, so only one tracker is built even when several
            // threads race.
            return synchronized(Tracker) {
                val doubleChecked = instance
                if (doubleChecked != null) doubleChecked
                else {
                    val tracker = UseTimeTracker(context)
                    tracker.sessionCount = tracker.storeSessionCount(context)
                    instance = tracker
                    tracker
                }
            }
        }
    }

    /**
     * Example: switchPage("a") at 1000 only sets startTime=1000. A later switchPage("b") at 5000
     * stores ("a", 1000, 5000, sessionCount) and sets startTime=5000.
     */
    fun switchPage(pageKey: String) {
        previousPageKey = currentPageKey
        val previousPage = previousPageKey
        currentPageKey = pageKey
        if (startTime == 0L || previousPage.isEmpty()) {
            startTime = System.currentTimeMillis()
        } else {
            val endTime = System.currentTimeMillis()
            val record = UseTimeRecord(
                previousPageKey,
                startTime,
                endTime,
                sessionCount
            )
            UseTimeDatabase.getDatabase(appContext)
                .getRecordDao()
                .insert(record)
            startTime = endTime
        }
    }

    fun finish() {
        // Switching away stores the interval of the page currently shown before the counter
        // advances.
        switchPage("2")
        clearCounter()
        // Clearing the singleton makes the next getInstance build a tracker that reads the newly
        // inserted counter id.
        instance = null
    }

    fun getTodaySeconds(): Int {
        val start = getTodayStart()
        val records =
            UseTimeDatabase.getDatabase(appContext)
                .getRecordDao()
                .queryRecords(start, "1")
                ?: return 0
        var totalSeconds = 0
        for (record in records) {
            // Each record is truncated to whole seconds before it is added. For example, 2500 ms
            // counts as 2 s, so short intervals can add up to less than their true total.
            totalSeconds += ((record.endTime - record.startTime) / 1000).toInt()
        }
        return totalSeconds
    }

    /**
     * Removes records that started before today's midnight.
     */
    fun clearOldData() {
        val start = getTodayStart()
        UseTimeDatabase.getDatabase(appContext)
            .getRecordDao()
            .deleteBefore(start)
    }

    private fun storeSessionCount(context: Context): Int {
        val database = UseTimeDatabase.getDatabase(context)
        val counter = database.getCounterDao().getLatest()
        // With no counter row yet, one is inserted and read back for its id. The !! throws if the
        // read still finds nothing.
        if (counter == null) {
            val newCounter = AccountRequest()
            UseTimeDatabase.getDatabase(context)
                .getCounterDao()
                .insert(newCounter)
            return UseTimeDatabase.getDatabase(context)
                .getCounterDao()
                .getLatest()
                ?.id!!
        }
        return counter.id
    }

    // Inserts a fresh counter row, starting a new session
    fun clearCounter() {
        val counter = AccountRequest()
        UseTimeDatabase.getDatabase(appContext)
            .getCounterDao()
            .insert(counter)
    }
}
