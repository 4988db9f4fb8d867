/*
 * Keeps a process-wide handle on the Application and counts its activities by lifecycle stage.
 * attachApplication registers the nested ActivityTracker, after which each activity event goes
 * first to the raw callbacks list and then to the ActivityListener list, with created and started
 * counts passed as old/new pairs. AppForegroundListener turns those pairs into first-and-last
 * transitions. The process name, main handler and main-process flag are computed lazily on first
 * use, and getApplication fails until attachApplication has run.
 */
package com.bravovio.context

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Trace
import android.util.Log

import androidx.annotation.MainThread

import process.ProcessNameUtils

import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

@Suppress("unused")
object AppContext {

	private var application: Application? = null

	/**
	 * One tracker instance is reused across re-attaches, so its counts and lists are reset rather
	 * than replaced.
	 */
	private val lifecycleTracker = ActivityTracker()

	private val processName: String by lazy {
		// Reads the process name from /proc/self/cmdline; any failure falls back to another source.
		try {
			File("/proc/self/cmdline").inputStream().use {
				val buf = ByteArray(2048)
				it.read(buf)
				// If no NUL byte appears in the first 2048 bytes, len is -1, the String
				// constructor throws, and the catch below supplies the name.
				val len = buf.indexOfFirst { b -> b == '\u0000'.toByte() }
				String(buf, 0, len, Charsets.UTF_8)
			}
		} catch (e: Throwable) {
			ProcessNameUtils.getProcessName()
		}
	}

	@get:JvmName("lazyMainHandler")
	private val mainHandler: Handler by lazy {
		Handler(Looper.getMainLooper())
	}

	@get:JvmName("isMainProcess")
	val isMainProcess: Boolean by lazy(LazyThreadSafetyMode.NONE) {
		// Secondary processes carry a ':' suffix, so a name like pkg:remote gives false and plain
		// pkg gives true.
		processName.indexOf(':') == -1
	}

	class ActivityTracker : Application.ActivityLifecycleCallbacks {

		@JvmField
		var resumedActivity: WeakReference<Activity>? = null
		@JvmField
		var resumedActivityName: String? = null
		/**
		 * Raw callbacks are notified before listeners on every event; the copy-on-write list lets
		 * entries be added while an event is being dispatched.
		 */
		val callbacks = CopyOnWriteArrayList<Application.ActivityLifecycleCallbacks>()
		var startedCount = 0
		var createdCount = 0
		val listeners = CopyOnWriteArrayList<ActivityListener>()

		override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
			Trace.beginSection("ALC onActivityCreated")
			try {
				// The post-increment keeps the old count, so the first creation reports 0 -> 1,
				// which AppForegroundListener turns into onFirstAlive.
				val currentAlive = createdCount++
				callbacks.forEach { it.onActivityCreated(activity, savedInstanceState) }
				listeners.forEach { listener ->
					listener.onCreated(activity)
					listener.onAliveCountChanged(activity, currentAlive, createdCount)
				}
			} finally {
				Trace.endSection()
			}
		}

		override fun onActivityStarted(activity: Activity) {
			// The count changes before any callback runs, so listeners receive the pair 0 -> 1
			// when the first activity starts.
			val oldStarted = startedCount++
			Trace.beginSection("ALC onActivityStarted")
			try {
				callbacks.forEach { it.onActivityStarted(activity) }
				listeners.forEach { listener ->
					listener.onStarted(activity, oldStarted, startedCount)
				}
			} finally {
				Trace.endSection()
			}
		}

		override fun onActivityResumed(activity: Activity) {
			// Records the class name of the activity now resumed, along with a weak reference to
			// it.
			this.resumedActivityName = activity.javaClass.name
			this.resumedActivity = WeakReference(activity)
			Trace.beginSection("ALC onActivityResumed")
			try {
				callbacks.forEach { it.onActivityResumed(activity) }
				listeners.forEach { listener -> listener.onResumed(activity) }
			} finally {
				Trace.endSection()
			}
		}

		override fun onActivityPaused(activity: Activity) {
			Trace.beginSection("ALC onActivityPaused")
			try {
				callbacks.forEach { it.onActivityPaused(activity) }
				listeners.forEach { listener -> listener.onPaused(activity) }
			} finally {
				Trace.endSection()
			}
		}

		override fun onActivityStopped(activity: Activity) {
			// Stops are also reported through onStarted, with the decreased count, so
			// onStartedCountChanged sees both directions; 1 -> 0 leads to onAllStopped.
			val oldStarted = startedCount--
			Trace.beginSection("ALC onActivityStopped")
			try {
				callbacks.forEach { it.onActivityStopped(activity) }
				listeners.forEach { listener ->
					listener.onStarted(
						activity = activity,
						oldAliveCount = oldStarted,
						currentAliveCount = startedCount
					)
				}
			} finally {
				Trace.endSection()
			}
		}

		/**
		 * Only raw callbacks receive this event, because ActivityListener has no hook for it.
		 */
		override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
			Trace.beginSection("ALC onActivitySaveInstanceState")
			try {
				callbacks.forEach { it.onActivitySaveInstanceState(activity, outState) }
			} finally {
				Trace.endSection()
			}
		}

		override fun onActivityDestroyed(activity: Activity) {
			// Destroying the last activity reports 1 -> 0, which AppForegroundListener maps to
			// onAllDestroyed.
			val currentAlive = createdCount--
			callbacks.forEach { it.onActivityDestroyed(activity) }
			listeners.forEach { listener ->
				listener.onDestroyed(activity)
				listener.onAliveCountChanged(activity, currentAlive, createdCount)
			}
			val recyclableResumedActivity = resumedActivity
			// The weak reference is cleared only when the destroyed activity is the one last
			// resumed, after which resumedActivity yields null.
			if (
				recyclableResumedActivity != null
				&& activity == recyclableResumedActivity.get()
			) {
				this.resumedActivityName = recyclableResumedActivity.get()?.javaClass?.name
				recyclableResumedActivity.clear()
			}
		}
	}

	@JvmStatic
	@MainThread
	fun attachApplication(app: Application) {
		// Repeated calls with the same Application do nothing, so the tracker is registered only
		// once.
		if (application == null) {
			app.registerActivityLifecycleCallbacks(lifecycleTracker)
			application = app
		} else {
			if (application !== app) {
				application?.unregisterActivityLifecycleCallbacks(lifecycleTracker)
				// Switching Applications discards the old counts and all registered callbacks and
				// listeners, so each must be added again afterwards.
				lifecycleTracker.createdCount = 0
				lifecycleTracker.startedCount = 0
				lifecycleTracker.resumedActivity = null
				lifecycleTracker.resumedActivityName = null
				lifecycleTracker.callbacks.clear()
				lifecycleTracker.listeners.clear()
				Log.w(
					"AppContext",
					"re-attach application! " +
							"replace `$application` to `${app}`"
				)
				app.registerActivityLifecycleCallbacks(lifecycleTracker)
				application = app
			}
		}
	}

	@kotlin.jvm.JvmStatic
	fun registerListener(callback: ActivityListener) {
		// Listeners are only ever appended, so the same instance added twice is notified twice.
		lifecycleTracker.listeners += callback
	}

	@JvmStatic
	fun getApplication(): Application = checkNotNull(application) {
		"Please call attachApplication first"
	}

	fun getMainHandler(): Handler {
		return mainHandler
	}

	@Suppress("unused")
	open class AppForegroundListener : ActivityListener() {
		/**
		 * This is final, so subclasses react only through the four transition hooks, and changes
		 * between two nonzero counts are ignored.
		 */
		final override fun onAliveCountChanged(
			activity: Activity,
			oldAliveCount: Int,
			currentAliveCount: Int
		) {
			if (oldAliveCount == 0 && currentAliveCount == 1) {
				onFirstAlive()
			} else if (oldAliveCount > 0 && currentAliveCount == 0) {
				onAllDestroyed()
			}
		}

		final override fun onStartedCountChanged(
			activity: Activity,
			oldAliveCount: Int,
			currentAliveCount: Int
		) {
			if (oldAliveCount == 0 && currentAliveCount == 1) {
				onFirstStarted()
			} else if (oldAliveCount > 0 && currentAliveCount == 0) {
				onAllStopped()
			}
		}

		open fun onFirstAlive() {

		}

		open fun onFirstStarted() {

		}

		open fun onAllDestroyed() {

		}

		open fun onAllStopped() {

		}
	}

	@Suppress("unused")
	open class ActivityListener {

		open fun onCreated(activity: Activity) {

		}

		open fun onStarted(
			activity: Activity,
			oldAliveCount: Int,
			currentAliveCount: Int
		) {
			// This forwards to onStartedCountChanged by default, so a subclass that overrides
			// onStarted without calling super stops AppForegroundListener's started and stopped
			// transitions.
			onStartedCountChanged(activity, oldAliveCount, currentAliveCount)
		}

		open fun onResumed(activity: Activity) {

		}

		open fun onPaused(activity: Activity) {

		}

		open fun onStartedCountChanged(
			activity: Activity,
			oldAliveCount: Int,
			currentAliveCount: Int
		) {

		}

		open fun onAliveCountChanged(
			activity: Activity,
			oldAliveCount: Int,
			currentAliveCount: Int
		) {

		}

		open fun onDestroyed(activity: Activity) {

		}
	}
}
