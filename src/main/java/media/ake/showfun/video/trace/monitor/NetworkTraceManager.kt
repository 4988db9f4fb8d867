/*
 * Tracks in-memory trace entries keyed by a string and uploads each one as encoded JSON through
 * the trace API. reportTrace copies an entry into a NetworkTrace, sends it and drops the entry
 * from the map. If the send fails, it writes the JSON to a log file under the external "network"
 * folder. reportSavedLogs later re-sends every file there and deletes each file once its upload
 * succeeds. All map access goes through synchronized methods on this object.
 */
package media.ake.showfun.video.trace.monitor

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import h.r.Storage
import h.r.s.ApiProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import media.ake.showfun.model.ApiPostResult
import o.a.a.w.b.EventReporter
import o.a.a.w.m.h.TraceApi
import o.a.a.w.m.h.TraceEntry
import java.io.File
import java.io.FileOutputStream
import java.util.UUID

object NetworkTraceManager {
    /**
     * The map is reached only through getTraceMap, and every caller of that in this object is
     * synchronized.
     */
    private val traceMapLazy = lazy { hashMapOf<String, TraceEntry>() }

    /**
     * SerializedName maps each field to a snake_case JSON key, and Gson by default leaves null
     * fields out of the output.
     */
    data class NetworkTrace(
        @SerializedName("video_id") private val videoId: String? = "",
        @SerializedName("episode_id") private val episodeId: String? = "",
        @SerializedName("episode_index") private val episodeIndex: String? = "",
        @SerializedName("timestamp") private val timestamp: Long? = 0,
        @SerializedName("url") private val url: String? = "",
        @SerializedName("events") private val events: List<TraceEntry.Event>? = null
    )

    private val traceApi: TraceApi = ApiProvider.getInstance().createService(TraceApi::class.java)

    @Synchronized
    private fun removeTrace(key: String?) {
        if (getTraceMap().containsKey(key)) {
            getTraceMap().remove(key)
        }
    }

    private fun createLogFileName(): String {
        // Adding a random UUID to the millisecond stamp keeps two saves in the same millisecond
        // from sharing a name.
        return "${System.currentTimeMillis()}-${UUID.randomUUID()}.log"
    }

    @Synchronized
    fun getOrCreateTrace(key: String?): TraceEntry? {
        // A null key yields null, which makes reportTrace stop without sending anything.
        if (key == null) return null
        if (getTraceMap().containsKey(key)) {
            return getTraceMap()[key]
        } else {
            // A new entry uses the key as its videoId and takes its creation time as its
            // timestamp.
            val trace = TraceEntry()
            trace.videoId = key
            trace.timestamp = System.currentTimeMillis()
            getTraceMap()[key] = trace
            return getTraceMap()[key]
        }
    }

    private var gson = Gson()

    private fun getTraceMap(): MutableMap<String, TraceEntry> = traceMapLazy.value


    fun reportSavedLogs() {
        val externalFolder =
            File("${Storage.externalPath()}${File.separator}network${File.separator}")
        // listFiles can return null, hence the safe call; each file gets its own upload coroutine.
        if (externalFolder.isDirectory && externalFolder.exists()) {
            val files = externalFolder.listFiles()
            files?.forEach {
                reportFile(it)
            }
        }
    }

    fun reportFile(log: File) {
        GlobalScope.launch {
            withContext(Dispatchers.IO) {
                if (!log.exists()) return@withContext
                var result: ApiPostResult? = null
                try {
                    val traceStr = EventReporter.encode(
                        log.readText()
                    )
                    result = traceApi.report(traceStr)
                } catch (e: Exception) {
                    //ignore
                }
                // A failed or thrown upload keeps the file, so the next reportSavedLogs tries it
                // again.
                if (result != null && result.isSuccess) {
                    log.delete()
                }
            }
        }
    }

    fun reportTrace(key: String?) {
        GlobalScope.launch {
            // For a key not yet in the map, this creates an entry holding only videoId and
            // timestamp and reports that entry.
            val trace = getOrCreateTrace(key) ?: return@launch
            val traceStr = gson.toJson(
                NetworkTrace(
                    trace.videoId,
                    trace.episodeId,
                    trace.episodeIndex,
                    trace.timestamp,
                    trace.url,
                    trace.events
                )
            )
            var result: ApiPostResult? = null
            try {
                result = traceApi.report(
                    EventReporter.encode(
                        traceStr
                    )
                )
            } catch (e: Exception) {
                //ignore
            }
            // The entry is removed whether or not the upload succeeded; after a failure only the
            // saved JSON remains.
            removeTrace(key)
            // Keep the trace on disk so it can be uploaded later
            if (result == null || !result.isSuccess) {
                try {
                    saveTrace(traceStr)
                } catch (e: Exception) {
                    //ignore
                }
            }
        }
    }

    private fun saveTrace(traceStr: String) {
        val externalFolder =
            File("${Storage.externalPath()}${File.separator}network${File.separator}")
        externalFolder.mkdirs()
        val filePath =
            "${Storage.externalPath()}${File.separator}network${File.separator}"
        val logFile = File(filePath + createLogFileName())
        if (!logFile.exists()) {
            logFile.createNewFile()
        }
        writeToFile(logFile, traceStr)
    }

    fun writeToFile(file: File, traceStr: String) {
        // FileOutputStream replaces any existing content, and Kotlin's toByteArray encodes the
        // string as UTF-8.
        FileOutputStream(file).use { fos ->
            fos.write(traceStr.toByteArray())
        }
    }

}
