/*
 * Tracks how long a web page spends visible and hidden, using lifecycle callbacks, and uploads the
 * intervals when the owner is destroyed. Each resume or stop closes the interval that began at
 * startTime and starts a new one there. On destroy the collected items are serialized with Gson
 * and posted from a background task.
 */
package com.sysato.comic.analysis.webviewanalysis

import android.text.TextUtils
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.android.billingclient.api.c0_2
import com.google.gson.Gson
import com.sysato.comic.account.model.AccountManager
import com.bravovio.task.TaskUtils
import com.bravovio.web.HttpRequest
import http.HttpClient
import task.TaskRunnable

/**
 * In order to analysis web view time consume
 */
class WebViewAnalysisObserver : LifecycleObserver {

    var startTime = 0L
    /**
     * Nothing is recorded or uploaded while this is empty; startTime should be set along with it,
     * or the first interval starts at 0.
     */
    var pageName = ""
    var pageUrl = ""
    var analysisItems = ArrayList<WebViewAnalysisDataItem>()

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResumeRecord() {
        if (!hasPageName()) {
            return
        }
        val endTime = System.currentTimeMillis()
        // Type 2 covers the time since the last stop; times are whole seconds, so 10500 ms to
        // 25900 ms becomes (10, 25).
        analysisItems.add(WebViewAnalysisDataItem(startTime / 1000, endTime / 1000, 2))
        startTime = endTime
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStopRecord() {
        if (!hasPageName()) {
            return
        }
        val endTime = System.currentTimeMillis()
        // Type 1 covers the visible time from the last resume to this stop.
        val item = WebViewAnalysisDataItem(startTime / 1000, endTime / 1000, 1)
        analysisItems.add(item)
        startTime = endTime
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun upload() {
        if (hasPageName() && analysisItems.size != 0) {
            val userId = if (AccountManager.isLogin()) AccountManager.getUser().userId.toString() else ""
            // toList gives the task its own copy, so later additions to analysisItems don't reach
            // it.
            val uploadData = WebViewAnalysisData(pageName, pageUrl, userId, analysisItems.toList())
            TaskUtils.execute(UploadTask(uploadData))
            startTime = 0L
            pageName = ""
        }
    }

    class UploadTask(private val uploadData: WebViewAnalysisData) : TaskRunnable() {
        override fun work() {
            val json = Gson().toJson(uploadData)
            val `in` = c0_2.b(json)
            val task = HttpRequest.post("https://app.example/api/track/h5Time")
                .setSerialProcess(true)
                .setBody(`in`)

            HttpClient.execute(task, null)
        }
    }

    private fun hasPageName(): Boolean {
        return !TextUtils.isEmpty(pageName)
    }

}
