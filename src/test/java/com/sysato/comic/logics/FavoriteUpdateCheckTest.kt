package com.sysato.comic.logics

import android.content.Context
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.dormenix.FavoriteUpdateScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The favorites-updated check, as the main screen schedules it: one periodic work, kept across repeated calls. */
@RunWith(RobolectricTestRunner::class)
class FavoriteUpdateCheckTest {
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun startup() {
        // The system creates the manifest's providers when the process starts; androidx.startup's sets up WorkManager.
        RuntimeEnvironment.getApplication().contentResolver.acquireContentProviderClient("com.sysato.comic.androidx-startup")?.close()
    }

    @Test
    fun theCheckIsScheduledOnce() {
        FavoriteUpdateScheduler.schedulePeriodicCheck(context)
        FavoriteUpdateScheduler.schedulePeriodicCheck(context)
        val scheduled = WorkManager.getInstance(context).getWorkInfosForUniqueWork("periodic_favorite_update_check_tag").get()
        assertEquals(1, scheduled.size)
        assertEquals(WorkInfo.State.ENQUEUED, scheduled[0].state)
        assertTrue(scheduled[0].tags.contains("periodic_favorite_update_check_tag"))
    }
}
