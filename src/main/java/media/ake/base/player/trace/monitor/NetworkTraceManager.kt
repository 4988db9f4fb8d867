/*
 * Collects network events per key in memory and reports them as one JSON trace through the
 * error-report API. getOrCreateEvents hands out the shared per-key container, and uploadTrace
 * serializes it, sends it and then drops the key. When a send fails, the JSON is written to a
 * uniquely named file in the network folder under the app data directory. uploadSavedTraces later
 * resends every such file and deletes each one once its upload succeeds. The map is only touched
 * inside methods synchronized on this object.
 */
package media.ake.base.player.trace.monitor

import androidx.annotation.Keep
import app.analytics.AnalyticsTracker
import app.auth.AppEnvironment
import app.network3.HttpClientManager
import app.report2.ErrorReportApi
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object NetworkTraceManager {
    private var gson = Gson()
    private val apiService = HttpClientManager.getInstance().createService(ErrorReportApi::class.java) as ErrorReportApi
    /**
     * Maps each caller key to its event container. An entry lives from its first getOrCreateEvents
     * call until uploadTrace removes it.
     */
    private val pendingEvents: MutableMap<String, NetworkEvents> by lazy {
        HashMap()
    }
    private var lastFileStamp = 0L
    /**
     * Names are wall-clock milliseconds, bumped when needed to stay unique, so files sort by write time.
     */
    @Synchronized
    private fun newFileName(): String {
        // If two files are named in the same millisecond 1000, they become 1000.log and 1001.log.
        lastFileStamp = maxOf(System.currentTimeMillis(), lastFileStamp + 1)
        return "$lastFileStamp.log"
    }
    @Synchronized
    fun getOrCreateEvents(key: String?): NetworkEvents? {
        // A null key creates nothing and yields null, so uploadTrace with a null key does nothing.
        return if (key != null) {
            if (pendingEvents.containsKey(key)) {
                pendingEvents[key]
            } else {
                pendingEvents[key] = NetworkEvents().apply {
                    this.key = key
                    this.timestamp = System.currentTimeMillis()
                }
                pendingEvents[key]
            }
        } else {
            null
        }
    }

    fun uploadSavedTraces() {
        File("${AppEnvironment.dataDir()}${File.separator}network${File.separator}").run {
            if (!isDirectory || !exists()) {
                return
            }
            // Each file is uploaded in its own coroutine. listFiles returns null if the directory
            // cannot be read, and then nothing happens.
            listFiles()?.forEach { uploadTraceFile(it) }
        }
    }

    fun uploadTraceFile(log: File) {
        GlobalScope.launch {
            withContext(Dispatchers.IO) {
                // The file may already be gone if another upload of it succeeded first, for
                // example when uploadSavedTraces runs twice.
                if (!log.exists()) {
                    return@withContext
                }

                // Any exception counts as a failure, so the file is kept for the next
                // uploadSavedTraces run.
                val result = try {
                    apiService.reportError(AnalyticsTracker.encode(log.readText()))
                } catch (e: Exception) {
                    null
                }

                if (result != null && result.isSuccess) {
                    log.delete()
                }
            }
        }
    }

    fun uploadTrace(key: String?) {
        GlobalScope.launch {

            // An unknown key gets a fresh empty container here, so the trace that is sent has no
            // events.
            val events = getOrCreateEvents(key) ?: return@launch
            val json = gson.toJson(
                NetworkTrace(
                videoId = events.videoId,
                episodeId = events.episodeId,
                episodeIndex = events.episodeIndex,
                timestamp = events.timestamp,
                url = events.url,
                events = events.events
            )
            )

            val result = try {
                apiService.reportError(AnalyticsTracker.encode(json))
            } catch (e: Exception) {
                null
            }
            // The key is dropped whether or not the send worked. The JSON is already built, so the
            // disk copy keeps the data, and later events for this key start a new container.
            removeEvent(key)

            // Failed uploads are kept on disk and retried by uploadSavedTraces
            if (result == null || !result.isSuccess) {
                try {
                    writeTraceFile(json)
                } catch (e: Exception) {
                    // If writing fails, the trace is not kept anywhere.
                    return@launch
                }
            }
        }
    }

    @Synchronized
    private fun removeEvent(key: String?) {
        if (pendingEvents.containsKey(key)) {
            pendingEvents.remove(key)
        }
    }

    fun writeToFile(file: File, traceStr: String) {
        FileOutputStream(file).run {
            write(traceStr.toByteArray())
            close()
        }
    }

    private fun writeTraceFile(traceStr: String): Unit {
        File("${AppEnvironment.dataDir()}${File.separator}network${File.separator}").run {
            mkdirs()
        }
        val file =
            File("${AppEnvironment.dataDir()}${File.separator}network${File.separator}${newFileName()}")
        if (!file.exists()) {
            file.createNewFile()
        }
        writeToFile(file, traceStr)
    }

    @Keep
    data class NetworkTrace(
        @SerializedName("video_id")
        var videoId: String? = "",
        @SerializedName("episode_id")
        var episodeId: String? = "",
        @SerializedName("episode_index")
        var episodeIndex: String? = "",
        @SerializedName("timestamp")
        var timestamp: Long? = 0,
        @SerializedName("url")
        var url: String? = "",
        @SerializedName("events")
        var events: List<NetworkEvents.NetworkEvent>? = null,
    )


}
