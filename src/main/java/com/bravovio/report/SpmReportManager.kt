/*
 * Records analytics events for shown, returned-to and hidden pages, clicks, logs and app start,
 * foreground, background and end, and stores each event in a local database before asking a
 * repository to upload. Activity callbacks from an AppContext listener and fragment lifecycle
 * callbacks both feed report(), and so do the public helpers. All of them share activePages, an
 * ordered list of page keys whose last entry is the top page and which supplies each event's
 * parent id. Upload is limited by an in-flight flag and a minimum interval. Nothing is recorded or
 * sent while enabled is false, and mApplication must be set before the first enabled report or
 * upload.
 */
package com.bravovio.report

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.bravovio.context.AppContext
import com.bravovio.report.db.SpmReportDatabase
import com.bravovio.report.model.SpmReportTypeEnum
import com.bravovio.report.request.SpmReportRepository
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import spmkey.PageKey
import spmmodel.EventType
import spmmodel.ReportEvent
import spmpage.ReportCallback
import spmpage.StatPage
import app.result.ApiResponse as UploadResult
/**
 * The initializer below registers the lifecycle listener, so registration happens on the first
 * access to this object.
 */
object SpmReportManager {

    private val logTag = "log_SpmReportManager"
    lateinit var mApplication: Application
    var reportCallback:ReportCallback?=null

    /**
     * Created on the first upload and reads mApplication at that point, so that field must already
     * be set.
     */
    val repository by lazy {
        SpmReportRepository(application = mApplication)
    }

    /**
     * Passed unchanged to repository.upload together with pendingData.
     */
    var uploadLimit = 5000

    /**
     * Zero turns off the time check in upload(), so only the in-flight flag limits it; with 30, a
     * new upload is skipped until 30000 ms after the last one started.
     */
    var uploadIntervalSeconds = 0

    var pendingData = ""

    /**
     * Lookups build a fresh key from the same hash code and spm id, so contains and remove depend
     * on PageKey equality; order matters because the last entry is treated as the top page.
     */
    val activePages = ArrayList<PageKey>()

    /**
     * Gates report() and upload(); when false, events are dropped without being stored.
     */
    var enabled = false

    fun log(spmId: String, bundle: Bundle?) {
        report(SpmReportTypeEnum.LOG, spmId, bundle)
    }

    /**
     * Removes the key without reporting, and does nothing if the key is absent.
     */
    fun removePage(hashCode: Int, spmId: String) {
        val pageKey = PageKey(hashCode, spmId)
        activePages.remove(pageKey)
    }

    fun click(spmId: String, bundle: Bundle?) {
        report(SpmReportTypeEnum.CLICK, spmId, bundle)
    }

    /**
     * Uses the same key logic as the resume callbacks: first sight gives PV_SHOW, a repeat gives
     * PV_SHOW_BACK.
     */
    fun pageShown(hashCode: Int, spmId: String, bundle: Bundle?) {
        val pageKey = PageKey(hashCode, spmId)
        if (!activePages.contains(pageKey)) {
            activePages.add(pageKey)
            report(SpmReportTypeEnum.PV_SHOW, spmId, bundle)
        } else {
            // An existing key is moved to the end, so it counts as the top page for parent lookup.
            activePages.remove(pageKey)
            activePages.add(pageKey)
            report(SpmReportTypeEnum.PV_SHOW_BACK, spmId, bundle)
        }
    }

    fun pageHidden(spmId: String, bundle: Bundle?) {
        report(SpmReportTypeEnum.PV_HIDDEN, spmId, bundle)
    }


    /**
     * Builds the event name as spmId plus "." plus the type name, attaches time, parent id and
     * bundle extras, saves it asynchronously, then tries an upload.
     */
    fun report(srte: SpmReportTypeEnum, spmId: String, bundle: Bundle?) {

        if (!enabled) return

        val event = spmId + "." + srte.type_name
        val type = EventType(srte.type_name, srte.type_event)

        val time = System.currentTimeMillis()
        // Parent page: the entry below the top when this page is on top, otherwise the top entry
        val parentSpmid = if (activePages.size > 1) {
            // Only spm ids are compared, not hash codes: with pages [A, B, C], reporting C gives
            // parent B, reporting X gives parent C, and a list of one or zero entries gives "".
            if (spmId == activePages.last().spmid)
                activePages[activePages.size - 2].spmid
            else
                activePages.last().spmid
        } else ""


        // Runs for every enabled report, before the event is built or stored.
        reportCallback?.onReport()

        // A null bundle or one with no keys gives null extras; otherwise every key and value is
        // copied into a map and serialized with Gson.
        val extraJsonStr =
            if (bundle == null) null else {
                if (bundle.keySet().isNullOrEmpty()) null else {
                    val mp = HashMap<String, Any?>()
                    for (key in bundle.keySet()) {
                        mp[key] = bundle.get(key)
                    }
                    Gson().toJson(mp)
                }
            }
        val model = ReportEvent(event, time, parentSpmid, extraJsonStr, type)

        // The serialized form is used only for the log line below; a failure leaves an empty
        // string and does not stop the event from being stored.
        val modelJsonStr = try {
            Gson().toJson(model)
        } catch (e: Exception) {
            ""
        }

        "modelJsonStr: $modelJsonStr".makeLog(tag = logTag)

        // The insert is not awaited, so the upload() call below can start before this event is in
        // the database.
        GlobalScope.launch {

            val db = SpmReportDatabase.getInstance(mApplication)
            db.reportDao().insert(model)

        }

        upload()

    }


    private val appForegroundListener = object : AppContext.AppForegroundListener {
        override fun onCreated(activity: Activity) {
            "AppActivityLifecycleListener onActivityCreated".makeLog(tag = logTag)
            if (activity is AppCompatActivity) {
                // Passing true also delivers callbacks for nested child fragments of this
                // activity.
                activity.supportFragmentManager.registerFragmentLifecycleCallbacks(fragmentCallbacks, true)
            }
        }

        override fun onDestroyed(activity: Activity) {
            "AppActivityLifecycleListener onActivityDestroyed ${activity.localClassName}".makeLog(tag = logTag)
            if (activity is AppCompatActivity) {
                activity.supportFragmentManager.unregisterFragmentLifecycleCallbacks(fragmentCallbacks)
            }
            // Destruction only drops the page key and reports nothing; pages whose enable()
            // returns false are ignored.
            if (activity is StatPage) {
                if (!activity.enable()) {
                    return
                }
                val pageKey = PageKey(activity.hashCode(), activity.spmId)
                activePages.remove(pageKey)
            }
        }

        // Pausing reports PV_HIDDEN but leaves the key in activePages, so a later resume of the
        // same instance reports PV_SHOW_BACK.
        override fun onPaused(activity: Activity) {
            "AppActivityLifecycleListener onActivityPaused ${activity.localClassName}".makeLog(tag = logTag)
            if (activity is StatPage) {
                if (!activity.enable()) {
                    return
                }
                val spmId = activity.spmId
                val bundle = activity.statBundle
                report(SpmReportTypeEnum.PV_HIDDEN, spmId, bundle)
            }
        }

        override fun onResumed(activity: Activity) {
            "AppActivityLifecycleListener onActivityResumed ${activity.localClassName} | hashCode: ${activity.hashCode()}".makeLog(
                tag = logTag
            )

            if (activity is StatPage) {
                if (!activity.enable()) {
                    return
                }
                // A repeated key is moved to the end of the list so that this activity becomes the
                // top page for parent lookups.
                val pageKey = PageKey(activity.hashCode(), activity.spmId)
                if (!activePages.contains(pageKey)) {
                    activePages.add(pageKey)
                    val spmId = activity.spmId
                    val bundle = activity.statBundle
                    report(SpmReportTypeEnum.PV_SHOW, spmId, bundle)
                } else {
                    activePages.remove(pageKey)
                    activePages.add(pageKey)
                    val spmId = activity.spmId
                    val bundle = activity.statBundle
                    report(SpmReportTypeEnum.PV_SHOW_BACK, spmId, bundle)
                }
            }
        }

        // Stale keys are cleared and an upload is tried before SYS_START is reported; the upload
        // that SYS_START triggers is then usually skipped while the first one is still in flight.
        override fun onFirstAlive() {
            "AppActivityLifecycleListener onFirstActivityCreate".makeLog(tag = logTag)
            activePages.clear()
            upload()
            report(SpmReportTypeEnum.SYS_START, "main.0.0.0", null)
        }

        override fun onFirstStarted() {
            "AppActivityLifecycleListener onFirstActivityVisible".makeLog(tag = logTag)
            report(SpmReportTypeEnum.SYS_FOREGROUND, "main.0.0.0", null)
        }

        override fun onAllDestroyed() {
            "AppActivityLifecycleListener onLastActivityDestroy".makeLog(tag = logTag)
            // SYS_END is reported before the list is cleared, so its parent is still taken from
            // the remaining pages.
            report(SpmReportTypeEnum.SYS_END, "main.0.0.0", null)
            activePages.clear()
        }

        override fun onAllStopped() {
            "AppActivityLifecycleListener onLastActivityInvisible".makeLog(tag = logTag)
            report(SpmReportTypeEnum.SYS_BACKGROUND, "main.0.0.0", null)
        }

    }

    init {
        AppContext.registerListener(appForegroundListener)
    }

    /**
     * Follows the same rules as the activity callbacks: resume adds a key or moves it to the end,
     * pause reports hidden, and destroy removes the key.
     */
    private val fragmentCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {

        override fun onFragmentCreated(
            fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?
        ) {
            super.onFragmentCreated(fm, f, savedInstanceState)
            "onFragmentCreated f: ${f.javaClass.canonicalName}".makeLog(tag = logTag)
        }

        override fun onFragmentStopped(fm: FragmentManager, f: Fragment) {
            super.onFragmentStopped(fm, f)
            "onFragmentStopped f: ${f.javaClass.canonicalName} | hashCode: ${f.hashCode()}".makeLog(
                tag = logTag
            )
        }

        override fun onFragmentViewCreated(
            fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?
        ) {
            "onFragmentViewCreated f: ${f.javaClass.canonicalName} | hashCode: ${f.hashCode()}".makeLog(
                tag = logTag
            )
        }

        override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
            super.onFragmentResumed(fm, f)
            "onFragmentResumed f: ${f.javaClass.canonicalName} | hashCode: ${f.hashCode()}".makeLog(
                tag = logTag
            )
            if (f is StatPage) {
                if (!f.enable()) {
                    return
                }
                val pageKey = PageKey(f.hashCode(), f.spmId)
                if (!activePages.contains(pageKey)) {
                    activePages.add(pageKey)
                    val spmId = f.spmId
                    val bundle = f.statBundle
                    report(SpmReportTypeEnum.PV_SHOW, spmId, bundle)
                } else {
                    activePages.remove(pageKey)
                    activePages.add(pageKey)
                    val spmId = f.spmId
                    val bundle = f.statBundle
                    report(SpmReportTypeEnum.PV_SHOW_BACK, spmId, bundle)
                }
            }
        }

        override fun onFragmentPaused(fm: FragmentManager, f: Fragment) {
            super.onFragmentPaused(fm, f)
            "onFragmentPaused f: ${f.javaClass.canonicalName} | hashCode: ${f.hashCode()}".makeLog(
                tag = logTag
            )
            if (f is StatPage) {
                if (!f.enable()) {
                    return
                }
                val spmId = f.spmId
                val bundle = f.statBundle
                report(SpmReportTypeEnum.PV_HIDDEN, spmId, bundle)
            }
        }

        override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
            super.onFragmentDestroyed(fm, f)
            "onFragmentDestroyed f: ${f.javaClass.canonicalName} | hashCode: ${f.hashCode()}".makeLog(
                tag = logTag
            )
            if (f is StatPage) {
                if (!f.enable()) {
                    return
                }
                val pageKey = PageKey(f.hashCode(), f.spmId)
                activePages.remove(pageKey)
            }
        }


    }

    /**
     * Set on the caller's thread and cleared inside the upload coroutine, which can run on another
     * thread.
     */
    @Volatile
    var uploading = false

    var lastUploadTime: Long = 0L

    fun upload() {

        if (!enabled) return

        if (uploading) return


        // With an interval of 10 seconds and the last upload started 4000 ms ago, 4000 < 10000, so
        // the call returns without uploading.
        if (System.currentTimeMillis() - lastUploadTime < uploadIntervalSeconds * 1000L) {
            return
        }
        uploading = true
        // The time is recorded when the upload starts, not when it finishes, so the interval
        // counts from start to start.
        lastUploadTime = System.currentTimeMillis()

        GlobalScope.launch {
            when (val result = repository.upload(pendingData, uploadLimit)) {
                is UploadResult.Success -> {
                    "${result.value}".makeLog(tag = logTag)
                }

                is UploadResult.Failure -> {

                    "${result.error} cause: ${result.error.cause}".makeLog(tag = logTag)

                    // A failure whose message is exactly "dataStr is empty" is only logged; every
                    // other failure is also sent to Crashlytics as a log line and a recorded
                    // exception.
                    if ("dataStr is empty" != result.error.message) {
                        FirebaseCrashlytics.getInstance()
                            .log("${result.error} cause: ${result.error.cause}")
                        FirebaseCrashlytics.getInstance()
                            .recordException(result.error)
                    }

                }
            }
            // Cleared after both the success and the failure branch, so the next call can start a
            // new upload.
            uploading = false
        }

    }


}
