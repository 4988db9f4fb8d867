/*
 * Records analytics events (clicks, exposures, logs, app lifecycle and page show/hide) into a
 * local database and uploads them in batches on a time interval. `init` must run first: it hooks
 * the activity callbacks, loads the interval from preferences, reads the upload URL from manifest
 * meta-data and stores the batch limit, and until it finishes `report` and `uploadIfDue` return at
 * once. The activity callbacks, the fragment callbacks they register on each AppCompatActivity,
 * and `enterPage` all keep `pageStack` ordered by the latest visit. `report` reads the top two
 * entries of `pageStack` to derive a referrer id, inserts the record on a background coroutine and
 * then tries an upload.
 */
package extras

import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.context.AppContext
import app.report3.ReportRepository
import app.stats.PvModel
import app.stats.StatEvent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.bravovio.report.db.SpmReportDatabase
import com.bravovio.report.db.entities.SpmReportType
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.prefs.PreferenceStore
import record.ReportRecord
import app.result.ApiResponse as ApiResult2
import app.comic.util2.Logger
object SpmReportManager {

    private val tag = Logger.buildTag("SpmReportManager")

    /**
     * Assigned only in `init`, and `reportService` is built from it lazily. `uploadIfDue` checks
     * `initialized` before touching either.
     */
    private lateinit var mApplication: Application
    /**
     * Set as the last step of `init`. If `init` throws for an empty URL, this stays false and
     * every report is dropped, even though the lifecycle listener is already registered.
     */
    private var initialized = false

    /**
     * Page visits ordered by recency: the last entry is the current page and the one before it is
     * the previous page. Entries are matched by PvModel equality on hash code and spm id.
     */
    private val pageStack = ArrayList<PvModel>()

    private fun clearPageStack() {
        pageStack.clear()
    }

    // -------------------- 上报间隔逻辑 --------------------
    private var lastUploadTime = 0L
    /**
     * Loaded from preferences in `init` (600 when nothing is stored) and changed by
     * `configUploadIntervalTime`.
     */
    private var uploadIntervalSeconds = 0
    private fun isUploadDue(): Boolean {
        // With an interval of 600 and `lastUploadTime` still 0, the first check is true because
        // the elapsed time is the whole epoch. After that, 600000 ms must pass between uploads. An
        // interval of 0 makes every check due.
        return System.currentTimeMillis() - lastUploadTime >= uploadIntervalSeconds * 1000L
    }

    /**
     * Reset from the upload coroutine but read by callers on other threads, so writes must be
     * visible across threads.
     */
    @Volatile
    private var uploading = false
    /**
     * Batch size passed to `uploadSafely`. `init` overwrites it with `limitCount`.
     */
    private var uploadLimit = 5000
    private var uploadUrl = ""

    /**
     * Lazy, so the repository is created at the first upload, after `init` has assigned
     * `mApplication`.
     */
    private val reportService: ReportRepository by lazy { ReportRepository(mApplication) }

    private fun uploadIfDue() {
        if (!initialized) return
        if (uploading) return
        if (!isUploadDue()) return
        // The flag and the timestamp are set before launching, so a failed upload also waits a
        // full interval before the next attempt.
        uploading = true
        lastUploadTime = System.currentTimeMillis()
        GlobalScope.launch {
            val result = reportService.uploadSafely(uploadUrl, uploadLimit)
            if (result is ApiResult2.Success) {
                Logger.debug(tag, result.data.toString())
            } else if (result is ApiResult2.Failure) {
                Logger.debug(tag, "${result.exception} cause: ${result.exception.cause}")
                // A failure whose message equals this exact text is only logged. Any other failure
                // is also logged to and recorded in Crashlytics.
                if ("dataStr is empty" != result.exception.message) {
                    FirebaseCrashlytics.getInstance().log("${result.exception} cause: ${result.exception.cause}")
                    FirebaseCrashlytics.getInstance().recordException(result.exception)
                }
            }
            // Cleared after either success or failure so the next due check can start a new
            // upload.
            uploading = false
        }
    }

    // -------------------- 初始化 --------------------
    fun init(application: Application, limitCount: Int, config: ReportConfig?) {
        this.mApplication = application

        // 注册 Activity 生命周期回调
        AppContext.attachApplication(application)
        // The listener is registered before the URL check below, so it stays registered even when
        // `init` throws.
        AppContext.registerCallback(appActivityLifecycleListener)

        PreferenceStore.load()

        // Reads the same key that `configUploadIntervalTime` writes, so a configured interval
        // carries over to later launches.
        this.uploadIntervalSeconds = PreferenceStore.getInt(key = "report_upload_interval_time_key", defValue = 600)
        Logger.debug(tag, "init mUploadIntervalTime: $uploadIntervalSeconds")

        // 读取上传地址
        this.uploadUrl = try {
            val appInfo = application.packageManager.getApplicationInfo(
                application.packageName,
                PackageManager.GET_META_DATA
            )
            // A missing SPM_UPLOAD_URL entry becomes an empty string, which the check below
            // rejects.
            appInfo.metaData.getString("SPM_UPLOAD_URL").orEmpty()
        } catch (_: PackageManager.NameNotFoundException) {
            ""
        }

        if (TextUtils.isEmpty(this.uploadUrl))
            throw IllegalArgumentException("mUploadUrl 不能为空")

        Logger.debug(tag, "init mUploadUrl: $uploadUrl")

        this.uploadLimit = limitCount
        Logger.debug(tag, "init mLimitCount: $limitCount")

        this.initialized = true
    }

    // -------------------- 上报 --------------------
    private fun serializeBundle(bundle: Bundle?): String? {
        // A null or key-less bundle yields null, so the record is stored without event data.
        if (bundle == null || bundle.keySet().isEmpty()) return null
        val map = HashMap<String, Any?>()
        for (key in bundle.keySet()) {
            map[key!!] = bundle[key]
        }
        // Values are serialized by Gson as they come out of the bundle, keyed by their bundle
        // keys.
        return Gson().toJson(map)
    }

    /**
     * 上报数据
     * @param event 事件类型
     * @param eventId 事件 ID
     * @param eventData 事件数据（可选）
     */
    private fun report(event: StatEvent, eventId: String, eventData:  Bundle? = null) {
        if (!initialized) return
        // The event id and the event category are joined with a dot. For example, id "a.b" with
        // category "c" gives "a.b.c".
        val logType = "${eventId}.${event.category}"
        val type = SpmReportType(event.category, event.action)
        val date = System.currentTimeMillis()

        val refSpmId: String
        val stackSize = pageStack.size
        // An empty stack or a single page has no referrer.
        if (stackSize <= 1) {
            refSpmId = ""
        } else {
            val previousPageX = pageStack[stackSize - 2]
            // If the event comes from the top page, the referrer is the page below it; otherwise
            // it is the top page. With the stack [A, B], a show for B gives A, and a click with id
            // "x" gives B.
            refSpmId = if (eventId == pageStack.last().spmid) previousPageX.spmid else pageStack.last().spmid
        }

        val model = ReportRecord(logType, date, refSpmId, serializeBundle(eventData), type)
        Logger.debug(tag, "modelJsonStr: ${model.toJson()}")

        // The insert runs without waiting, and the upload below does not wait for it, so this
        // record may not be in the batch that starts now.
        GlobalScope.launch {
            SpmReportDatabase.getDatabase(mApplication).getDao().insert(model)
        }
        uploadIfDue() // 上传上报数据
    }

    /**
     * 上报点击事件
     */
    fun reportClick(spmid: String, eventData: Bundle? = null) {
        report(StatEvent.CLICK, spmid, eventData)
    }

    /**
     * 上报曝光事件
     */
    fun reportExpose(spmid: String, eventData: Bundle?) {
        report(StatEvent.EXPOSE, spmid, eventData)
    }

    /**
     * 上报日志事件
     */
    fun reportLog(spmid: String, eventData: Bundle? = null) {
        report(StatEvent.LOG, spmid, eventData)
    }

    /**
     * 上报系统启动事件
     */
    private fun reportAppStart() {
        // All four app-level events share this fixed event id.
        report(StatEvent.SYS_START, "main.0.0.0")
    }

    /**
     * 上报系统结束事件
     */
    private fun reportAppEnd() {
        report(StatEvent.SYS_END, "main.0.0.0")
    }

    /**
     * 上报系统前台事件
     */
    private fun reportAppForeground() {
        report(StatEvent.SYS_FOREGROUND, "main.0.0.0")
    }

    /**
     * 上报系统后台事件
     */
    private fun reportAppBackground() {
        report(StatEvent.SYS_BACKGROUND, "main.0.0.0")
    }

    /**
     * 上报页面显示事件
     * @param eventId 事件 ID
     * @param eventData 事件数据（可选）
     */
    private fun reportPageShown(eventId: String, eventData: Bundle?) {
        report(StatEvent.PV_SHOW, eventId, eventData)
    }

    /**
     * 上报页面显示回退事件
     * @param eventId 事件 ID
     * @param eventData 事件数据（可选）
     */
    private fun reportPageShownBack(eventId: String, eventData: Bundle?) {
        report(StatEvent.PV_SHOW_BACK, eventId, eventData)
    }

    /**
     * 上报页面隐藏事件
     * @param eventId 事件 ID
     * @param eventData 事件数据（可选）
     */
    private fun reportPageHidden(eventId: String, eventData: Bundle?) {
        report(StatEvent.PV_HIDDEN, eventId, eventData)
    }

    // -------------------- 页面事件上报 --------------------
    fun enterPage(hashCode: Int, spmid: String, bundle: Bundle?){
        val entity = PvModel(hashCode, spmid)
        with(pageStack) {
            // A page already on the stack is moved to the top and reported as a return to the page
            // rather than a new show.
            if (!contains(entity)) {
                add(entity)
                reportPageShown(spmid, bundle)
            } else {
                remove(entity)
                add(entity)
                reportPageShownBack(spmid, bundle)
            }
        }
    }

    /**
     * Reports only and leaves the stack unchanged. `removePage` is its counterpart: it changes the
     * stack without reporting.
     */
    fun hidePage(spmid: String, bundle: Bundle?){
        reportPageHidden(spmid, bundle)
    }

    fun removePage(hashCode: Int, spmid: String) {
        pageStack.remove(PvModel(hashCode, spmid))
    }

    /**
     * Updates memory and preferences together. The new value applies at the next `isUploadDue`
     * check.
     */
    fun configUploadIntervalTime(seconds: Int) {
        Logger.debug(tag, "setUploadIntervalTime: $seconds")
        this.uploadIntervalSeconds = seconds
        PreferenceStore.putInt(key = "report_upload_interval_time_key", value = seconds)
    }

    private val appActivityLifecycleListener = object : AppContext.ActivityCountCallback(){
        override fun onFirstCreated() {
            Logger.debug(tag, "AppActivityLifecycleListener onFirstActivityCreate")
            // The stack is cleared when the first activity is created, so entries from an earlier
            // session cannot become referrers. Pending records get an upload attempt before the
            // start event is reported.
            clearPageStack()
            uploadIfDue()

            reportAppStart()
        }

        override fun onFirstStarted() {
            Logger.debug(tag, "AppActivityLifecycleListener onFirstActivityVisible")
            reportAppForeground()
        }

        override fun onLastStopped() {
            Logger.debug(tag, "AppActivityLifecycleListener onLastActivityInvisible")
            reportAppBackground()
        }

        override fun onLastDestroyed() {
            Logger.debug(tag, "AppActivityLifecycleListener onLastActivityDestroy")
            // The end event is reported before the stack is cleared, so it still gets a referrer
            // from the last pages.
            reportAppEnd()
            clearPageStack()
        }

        override fun onCreated(activity: Activity) {
            Logger.debug(tag, "AppActivityLifecycleListener onActivityCreated")
            // Registered recursively, so child fragments nested inside fragments are tracked too.
            if (activity is AppCompatActivity) {
                (activity as AppCompatActivity)
                    .supportFragmentManager
                    .registerFragmentLifecycleCallbacks(fragmentListener, true)
            }
        }

        override fun onResumed(activity: Activity) {
            // Activities are identified by hash code plus spm id, so two instances of the same
            // screen are separate stack entries.
            val hashCode = activity.hashCode()
            Logger.debug(tag, "AppActivityLifecycleListener onActivityResumed ${activity.localClassName} | hashCode: " + hashCode)
            if (activity is PageSource) {
                // A page that returns false from `enable()` is neither put on the stack nor
                // reported.
                if (!activity.enable()) return
                val entity = PvModel(hashCode, activity.spmId)
                with(pageStack) {
                    if (!contains(entity)) {
                        add(entity)
                        reportPageShown(activity.spmId, activity.extras)
                    } else {
                        remove(entity)
                        add(entity)
                        reportPageShownBack(activity.spmId, activity.extras)
                    }
                }
            }
        }

        // Pausing only reports a hide. The entry stays on the stack until the activity is
        // destroyed.
        override fun onPaused(activity: Activity) {
            super.onPaused(activity)
            Logger.debug(tag, "AppActivityLifecycleListener onActivityPaused ${activity.localClassName}")
            if (activity is PageSource) {
                if (!activity.enable()) return
                reportPageHidden(activity.spmId, activity.extras)
            }
        }

        override fun onDestroyed(activity: Activity) {
            val hashCode = activity.hashCode()
            Logger.debug(tag, "AppActivityLifecycleListener onActivityDestroyed ${activity.localClassName}")
            // Detaches the shared fragment listener from this activity's manager, mirroring the
            // registration in `onCreated`.
            if (activity is AppCompatActivity) {
                (activity as AppCompatActivity)
                    .supportFragmentManager
                    .unregisterFragmentLifecycleCallbacks(fragmentListener)
            }
            if (activity is PageSource) {
                if (!activity.enable()) return
                val entity = PvModel(hashCode, activity.spmId)
                // Removal only, with no event. The hide was already reported on pause.
                with(pageStack) { remove(entity) }
            }
        }
    }

    /**
     * A single instance is shared by every AppCompatActivity. It tracks pages the same way as the
     * activity callbacks: resume shows or re-shows, pause hides, destroy removes.
     */
    private val fragmentListener = object: FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {
            super.onFragmentCreated(fm, f, savedInstanceState)
            Logger.debug(tag, "onFragmentCreated f: ${f.javaClass.canonicalName}")
        }

        override fun onFragmentViewCreated(
            fm: FragmentManager,
            f: Fragment,
            v: View,
            savedInstanceState: Bundle?
        ) {
            Logger.debug(tag, "onFragmentViewCreated f: ${f.javaClass.canonicalName} | hashCode: " + f.hashCode())
        }

        override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
            super.onFragmentResumed(fm, f)
            Logger.debug(tag, "onFragmentResumed f: ${f.javaClass.canonicalName} | hashCode: " + f.hashCode())
            if (f is PageSource) {
                if (!f.enable()) return
                // The entry is keyed by the fragment's own hash code, so fragments and their host
                // activity are separate stack entries.
                val entity = PvModel(f.hashCode(), f.spmId)
                with(pageStack) {
                    if (!contains(entity)) {
                        add(entity)
                        reportPageShown(f.spmId, f.extras)
                    } else {
                        remove(entity)
                        add(entity)
                        reportPageShownBack(f.spmId, f.extras)
                    }
                }
            }
        }

        override fun onFragmentPaused(fm: FragmentManager, f: Fragment) {
            super.onFragmentPaused(fm, f)
            Logger.debug(tag, "onFragmentPaused f: ${f.javaClass.canonicalName} | hashCode: " + f.hashCode())
            if (f is PageSource) {
                if (!f.enable()) return
                reportPageHidden(f.spmId, f.extras)
            }
        }

        override fun onFragmentStopped(fm: FragmentManager, f: Fragment) {
            super.onFragmentStopped(fm, f)
            Logger.debug(tag, "onFragmentStopped f: ${f.javaClass.canonicalName} | hashCode: " + f.hashCode())
        }

        override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
            super.onFragmentDestroyed(fm, f)
            Logger.debug(tag, "onFragmentDestroyed f: ${f.javaClass.canonicalName} | hashCode: " + f.hashCode())
            if (f is PageSource) {
                if (!f.enable()) return
                // Removal only, with no event. The hide was already reported in
                // `onFragmentPaused`.
                val entity = PvModel(f.hashCode(), f.spmId)
                with(pageStack) { remove(entity) }
            }
        }
    }
}
