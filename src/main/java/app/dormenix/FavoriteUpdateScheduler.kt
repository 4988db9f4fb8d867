/*
 * Schedules a background favorite-update check with WorkManager that repeats every 720 minutes
 * while a network connection is available, with its first run aimed at the next 17:00 local time.
 * The request is enqueued under a unique name with the KEEP policy, so calling this again while
 * that work is still enqueued leaves the existing schedule and its first-run time untouched.
 */
package app.dormenix

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.sysato.comic.logics.FavoriteUpdateCheckWork
import java.util.Calendar
import java.util.concurrent.TimeUnit

object FavoriteUpdateScheduler {

    /**
     * 定时检查收藏更新
     */
    fun schedulePeriodicCheck(context: Context) {

        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .setRequiresBatteryNotLow(false)
            .setRequiresCharging(false)
            .setRequiresStorageNotLow(false)
            .build()


        PeriodicWorkRequest.Builder(
            FavoriteUpdateCheckWork::class.java,
            720, // repeatInterval
            TimeUnit.MINUTES
        )
            .setConstraints(constraints)
            .setBackoffCriteria(
                BackoffPolicy.LINEAR,
                PeriodicWorkRequest.MIN_BACKOFF_MILLIS,
                TimeUnit.MILLISECONDS
            )
            .also {
                // Example: at 15:30 the hour is below 17, so the target is today at 17:00:00 and
                // the delay is about 90 minutes. At 18:10 the hour is 17 or more, so the target
                // moves to tomorrow at 17:00:00, about 22 hours 50 minutes away.
                val calendar = Calendar.getInstance()
                val currentHour = calendar[Calendar.HOUR_OF_DAY]
                val targetHour = 17
                calendar[Calendar.HOUR_OF_DAY] = targetHour
                if (currentHour >= targetHour) {
                    calendar.add(Calendar.DAY_OF_MONTH, 1)
                }

                calendar[Calendar.MINUTE] = 0
                calendar[Calendar.SECOND] = 0
                val initialDelay: Long = calendar.timeInMillis - System.currentTimeMillis()

                // Integer division drops the leftover seconds, so the delay is shorter than the
                // exact gap by less than one minute.
                it.setInitialDelay(initialDelay / 1000 / 60, TimeUnit.MINUTES)
            }
            .addTag("periodic_favorite_update_check_tag")
            .build().also {
                val workManager = WorkManager.getInstance(context)
                workManager.enqueueUniquePeriodicWork(
                    "periodic_favorite_update_check_tag",
                    ExistingPeriodicWorkPolicy.KEEP,
                    it
                )
            }

    }
}
