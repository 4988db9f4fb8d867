/*
 * Holds the process-wide Application and tracks its activities. attachApplication stores the
 * Application and registers the nested ActivityTracker for lifecycle events; getApplication, and
 * anything that relies on it, throws until that call. The tracker keeps created and started counts
 * plus a weak reference to the last resumed activity. It forwards each event to registered
 * ActivityCallback objects, which ActivityCountCallback narrows to first and last transitions. The
 * process name is read once from /proc/self/cmdline and cached, as is the main-thread Handler.
 */
package app.context

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.core.os.TraceCompat

import java.io.File
import java.io.FileInputStream
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

@SuppressLint("StaticFieldLeak")
object AppContext {
    private var application: Application? = null
    private val activityTracker = ActivityTracker()

    /**
     * 当前进程名
     */
    @JvmStatic
    fun getProcessName(): String {
        return processNameLazy
    }

    /**
     * Computed on first access and then cached for the life of the process; the default lazy mode
     * synchronizes that first read.
     */
    private val processNameLazy by lazy { readCmdlineProcessName() }

    private fun readCmdlineProcessName(): String {
        try {
            // The cmdline file holds the process name followed by a NUL byte, and only the first
            // 2048 bytes are read. If no NUL is found, indexOf returns -1, so String throws and
            // the catch below falls back to the package name.
            FileInputStream(File("/proc/self/cmdline")).use { inputStream ->
                val buffer = ByteArray(2048)
                inputStream.read(buffer)
                val firstZero = buffer.indexOf('\u0000'.code.toByte())
                return String(buffer, 0, firstZero)
            }
        } catch (e: Throwable) {
            // fall back to the package name
        }

        // This fallback goes through getApplication, so it throws if attachApplication has not run
        // yet.
        return getPackageName()
    }

    // The main process name contains no ':'
    private val isMainProcessLazy by lazy(LazyThreadSafetyMode.NONE) { processNameLazy.indexOf(':') == -1 }

    @JvmStatic
    fun getApplication(): Application {
        return application ?: throw IllegalStateException("Please call attachApplication first")
    }

    /** The name some callers use for getApplication. */
    @JvmStatic
    fun application(): Application = getApplication()

    /**
     * Attaching the same instance again does nothing. Passing a different instance unregisters the
     * tracker from the old one and resets it, which also drops every callback added through
     * registerCallback, so those have to be registered again.
     */
    @JvmStatic
    fun attachApplication(app: Application) {
        val old = application
        if (old == null) {
            app.registerActivityLifecycleCallbacks(activityTracker)
            application = app
        } else if (old !== app) {
            old.unregisterActivityLifecycleCallbacks(activityTracker)
            activityTracker.reset()
            Log.w("AppContext", "re-attach application! replace `$old` to `$app`")
            app.registerActivityLifecycleCallbacks(activityTracker)
            application = app
        }
    }

    private val mainHandlerLazy by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun getMainHandler() = mainHandlerLazy

    @JvmStatic
    fun hasActivities(): Boolean {
        // True while at least one activity has been created and not yet destroyed, counted since
        // the last attach or reset.
        return activityTracker.createdCount > 0
    }

    /**
     * Names the activity resumed before the current one, or the top activity once it is destroyed;
     * empty until either has happened.
     */
    @JvmStatic
    fun getLastActivityName() = activityTracker.lastActivityName ?: ""

    @JvmStatic
    fun registerCallback(callback: ActivityCallback) {
        activityTracker.addCallback(callback)
    }

    @JvmStatic
    fun getTopActivity(): Activity? {
        // Null before any resume, after the top activity is destroyed, or once the weakly held
        // activity has been collected.
        return activityTracker.topActivityRef?.get()
    }

    class ActivityTracker : Application.ActivityLifecycleCallbacks {

        var createdCount = 0
            private set
        var topActivityRef: WeakReference<Activity>? = null
            private set
        var lastActivityName: String? = null
            private set
        private var startedCount = 0
        /**
         * The copy-on-write lists let dispatch iterate without locking; a callback added during a
         * dispatch is not seen by that pass.
         */
        private val lifecycleCallbacks = CopyOnWriteArrayList<Application.ActivityLifecycleCallbacks>()
        private val appCallbacks = CopyOnWriteArrayList<ActivityCallback>()

        fun addCallback(callback: ActivityCallback) {
            appCallbacks.add(callback)
        }

        fun reset() {
            createdCount = 0
            startedCount = 0
            topActivityRef = null
            lastActivityName = null
            lifecycleCallbacks.clear()
            appCallbacks.clear()
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            try {
                TraceCompat.beginSection("ALC onActivityCreated")
                // The post-increment gives callbacks the old and new counts. For the first
                // activity these are 0 and 1, which ActivityCountCallback turns into
                // onFirstCreated.
                val oldCount = createdCount++
                lifecycleCallbacks.forEach {
                    it.onActivityCreated(activity, savedInstanceState)
                }
                appCallbacks.forEach {
                    it.onCreated(activity)
                    it.onCreateCountChanged(activity, oldCount, createdCount)
                }
            } finally {
                TraceCompat.endSection()
            }
        }

        override fun onActivityStarted(activity: Activity) {
            val oldCount = startedCount++
            try {
                TraceCompat.beginSection("ALC onActivityStarted")
                lifecycleCallbacks.forEach {
                    it.onActivityStarted(activity)
                }
                appCallbacks.forEach {
                    it.onStarted(activity)
                    it.onStartCountChanged(activity, oldCount, startedCount)
                }
            } finally {
                TraceCompat.endSection()
            }
        }

        override fun onActivityResumed(activity: Activity) {
            // The previous top's class name is saved before its reference is replaced. It is null
            // if there was none or if that activity has been collected.
            val lastActivity = topActivityRef?.get()
            lastActivityName = lastActivity?.javaClass?.name
            topActivityRef = WeakReference(activity)
            try {
                TraceCompat.beginSection("ALC onActivityResumed")
                lifecycleCallbacks.forEach {
                    it.onActivityResumed(activity)
                }
                appCallbacks.forEach {
                    it.onResumed(activity)
                }
            } finally {
                TraceCompat.endSection()
            }
        }

        override fun onActivityPaused(activity: Activity) {
            try {
                TraceCompat.beginSection("ALC onActivityPaused")
                lifecycleCallbacks.forEach {
                    it.onActivityPaused(activity)
                }
                appCallbacks.forEach {
                    it.onPaused(activity)
                }
            } finally {
                TraceCompat.endSection()
            }
        }

        override fun onActivityStopped(activity: Activity) {
            // Stopping the only started activity gives an oldCount of 1 and a startedCount of 0,
            // which ActivityCountCallback reports as onLastStopped.
            val oldCount = startedCount--
            try {
                TraceCompat.beginSection("ALC onActivityStopped")
                lifecycleCallbacks.forEach {
                    it.onActivityStopped(activity)
                }
                appCallbacks.forEach {
                    it.onStopped(activity)
                    it.onStartCountChanged(activity, oldCount, startedCount)
                }
            } finally {
                TraceCompat.endSection()
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            try {
                TraceCompat.beginSection("ALC onActivitySaveInstanceState")
                lifecycleCallbacks.forEach {
                    it.onActivitySaveInstanceState(activity, outState)
                }
            } finally {
                TraceCompat.endSection()
            }
        }

        override fun onActivityDestroyed(activity: Activity) {
            val oldCount = createdCount--
            lifecycleCallbacks.forEach {
                it.onActivityDestroyed(activity)
            }
            appCallbacks.forEach {
                it.onDestroyed(activity)
                it.onCreateCountChanged(activity, oldCount, createdCount)
            }

            // When the destroyed activity is the top one, its name becomes lastActivityName. The
            // weak reference is then cleared rather than nulled, so getTopActivity returns null
            // until the next resume.
            val lastTopRef = topActivityRef
            if (lastTopRef != null && activity === lastTopRef.get()) {
                lastActivityName = lastTopRef.get()?.javaClass?.name
                lastTopRef.clear()
            }
        }
    }

    /**
     * For each event, the count hook runs right after onCreated/onDestroyed or
     * onStarted/onStopped, and the counts it receives are already updated.
     */
    abstract class ActivityCallback {
        open fun onCreated(activity: Activity) {}

        open fun onDestroyed(activity: Activity) {}

        open fun onStarted(activity: Activity) {}

        open fun onStopped(activity: Activity) {}

        open fun onResumed(activity: Activity) {}

        open fun onPaused(activity: Activity) {}

        abstract fun onCreateCountChanged(activity: Activity, oldCount: Int, newCount: Int)

        abstract fun onStartCountChanged(activity: Activity, oldCount: Int, newCount: Int)
    }

    abstract class ActivityCountCallback : ActivityCallback() {

        /**
         * Counts move by one per event, so these branches fire only on the 0-to-1 and 1-to-0
         * transitions and ignore every other change.
         */
        final override fun onCreateCountChanged(activity: Activity, oldCount: Int, newCount: Int) {
            if (oldCount == 0 && newCount == 1) {
                onFirstCreated()
            } else if (oldCount > 0 && newCount == 0) {
                onLastDestroyed()
            }
        }

        final override fun onStartCountChanged(activity: Activity, oldCount: Int, newCount: Int) {
            if (oldCount == 0 && newCount == 1) {
                onFirstStarted()
            } else if (oldCount > 0 && newCount == 0) {
                onLastStopped()
            }
        }

        open fun onFirstCreated() {}

        open fun onFirstStarted() {}

        open fun onLastDestroyed() {}

        open fun onLastStopped() {}
    }

}
