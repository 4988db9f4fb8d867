package app.work

import androidx.work.RunnableScheduler
import androidx.work.impl.StartStopToken
import androidx.work.impl.WorkLauncher
import java.util.concurrent.TimeUnit

/**
 * The default timeout is 90 minutes, which is 5,400,000 ms.
 */
class WorkTimer @JvmOverloads constructor(private val runnableScheduler: RunnableScheduler, private val launcher: WorkLauncher, private val timeoutMillis: Long = TimeUnit.MINUTES.toMillis(90)) {
    private val lock = Any()

    private val runnables = mutableMapOf<StartStopToken, Runnable>()

    /**
     * Begins the timer for a WorkSpec, represented by a StartStopToken.
     *
     * @param workSpecId the StartStopToken associated with the worker to track
     */
    fun startTimer(workSpecId: StartStopToken) {
        // Stops the work with reason code 3 once the delay has passed
        val runnable = Runnable { launcher.d(workSpecId, 3) }
        synchronized(lock) {
            // A second start for the same token replaces the stored runnable. The earlier runnable
            // stays scheduled.
            runnables[workSpecId] = runnable
        }
        runnableScheduler.scheduleWithDelay(timeoutMillis, runnable)
    }

    /**
     * Stops the timer for a given WorkSpec, represented by a StartStopToken.
     *
     * @param workSpecId the StartStopToken associated with the worker to stop tracking
     */
    fun stopTimer(workSpecId: StartStopToken) {
        // The lock covers only map access, and cancel runs outside it. An unknown token does
        // nothing.
        val runnable = synchronized(lock) {
            runnables.remove(workSpecId)
        }
        runnable?.let {
            runnableScheduler.cancel(it)
        }
    }
}
