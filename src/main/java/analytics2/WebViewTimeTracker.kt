/*
 * Collects time intervals for one tracked web page session and uploads them as compressed JSON.
 * start must run first, because it sets the id that every other method checks. Nothing is recorded
 * before start or after an upload clears the id. Lifecycle events and recordAndUpload append
 * intervals that chain from lastTimestamp, and upload hands a snapshot of them to a background
 * task.
 */
package analytics2

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.account2.UserSession
import app.storage.DeflateUtils
import com.google.gson.Gson
import com.sysato.comic.analysis.webviewanalysis.WebViewAnalysisData
import com.sysato.comic.analysis.webviewanalysis.WebViewAnalysisDataItem
import com.bravovio.web.HttpRequest
import com.bravovio.web.WebTasks
import task.ManagedTask
import task.TaskQueues

class WebViewTimeTracker : LifecycleObserver {

    private var lastTimestamp: Long = 0
    private var uniqueId: String = ""
    private var extraData: String = ""
    private val records = arrayListOf<WebViewAnalysisDataItem>()

    /**
     * Clears records left from a previous session, since upload resets only the id and the
     * timestamp.
     */
    fun start(unique_id: String, extra_data: String) {
        this.uniqueId = unique_id
        this.extraData = extra_data
        this.lastTimestamp = System.currentTimeMillis()
        this.records.clear()
    }

    fun isTracking(): Boolean = !uniqueId.isNullOrEmpty()

    private fun hasUniqueId(): Boolean = !uniqueId.isNullOrEmpty()

    fun recordAndUpload() {
        if (!hasUniqueId()) return
        // Integer division truncates each bound on its own: lastTimestamp 12_345_678 and now
        // 12_349_999 give item (12345, 12349, 1).
        val now = System.currentTimeMillis()
        // Record bounds are sent in seconds.
        records += WebViewAnalysisDataItem(lastTimestamp / 1000, now / 1000, 1)
        lastTimestamp = now
        upload()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResumeRecord() {
        if (!hasUniqueId()) return
        val now = System.currentTimeMillis()
        // Type 2 covers the span since the last stamp, which after onStopRecord is the time spent
        // stopped.
        records += WebViewAnalysisDataItem(lastTimestamp / 1000, now / 1000, 2)
        lastTimestamp = now
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStopRecord() {
        if (!hasUniqueId()) return
        val now = System.currentTimeMillis()
        records += WebViewAnalysisDataItem(lastTimestamp / 1000, now / 1000, 1)
        lastTimestamp = now
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun upload() {
        // An empty list also returns here, so the id stays set and a later event can still add and
        // send records.
        if (!hasUniqueId() || records.size == 0) return
        val uid = if (UserSession.hasAccessToken()) UserSession.getInstance().userId.toString() else ""
        // toList copies records, so later appends do not change the queued data; uid is empty when
        // no access token exists.
        val data = WebViewAnalysisData(uniqueId, extraData, uid, records.toList())
        TaskQueues.execute2(UploadTask(data))
        // Clearing the id turns every recording method into a no-op until start runs again.
        this.lastTimestamp = 0
        this.uniqueId = ""
    }

    class UploadTask(private val uploadData: WebViewAnalysisData) : ManagedTask() {

        override fun runTask() {
            // The body is the deflated JSON of the snapshot, fetched synchronously inside runTask.
            val json = Gson().toJson(uploadData)
            val request = HttpRequest.create("https://api.reader.example/api/track/h5Time")
                .setSerialProcess(true)
                .setBody(DeflateUtils.compress(json))
            WebTasks.fetchSync(request, null)
        }
    }
}
