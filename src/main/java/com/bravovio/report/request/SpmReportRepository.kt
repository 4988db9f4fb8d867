/*
 * Uploads locally stored report events in batches. upload wraps apiUpload in safeApiCall, so a
 * thrown exception becomes an Error result. apiUpload reads up to reportLen events from the
 * database and turns them into JSON with Gson. It then compresses and encodes that text and sends
 * it with the token. The id of the batch's last event is kept in maxId and passed to deleteReports
 * only after the server reports success.
 */
package com.bravovio.report.request

import android.content.Context
import android.text.TextUtils
import android.util.Base64
import api.ReportApiService
import com.google.gson.Gson
import com.bravovio.report.db.SpmReportDatabase
import com.bravovio.request.safeApiCall
import entity.ReportEvent
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.zip.DeflaterOutputStream
import network.UploadResult
import app.network3.HttpClientManager

class SpmReportRepository(private val context: Context) {

    /**
     * Set from the last report of each non-empty batch; an empty batch leaves the previous value
     * in place.
     */
    private var maxId = 0

    private suspend fun apiUpload(token: String, reportLen: Int): UploadResult<ApiTrackIndexResult> {
        val list: List<ReportEvent> =
            SpmReportDatabase.getInstance(context).trackDao().queryReports(reportLen)

        val dataStr: String = if (list.isEmpty()) {
            ""
        } else {
            val lastReport = list.last()
            maxId = lastReport.id
            Gson().toJson(list)
        }

        // An empty batch ends here as an Error, so no request is sent and nothing is deleted.
        if (TextUtils.isEmpty(dataStr)) {
            return UploadResult.Error(IOException("dataStr is empty"))
        }

        val apiService = HttpClientManager.getInstance().createService(
            ReportApiService::class.java
        ) as ReportApiService
        val result = apiService.trackIndex(
            token,
            getCompress(dataStr)
        ) as ApiTrackIndexResult
        if (result.isSuccess) {
            // Remove the reports that have been uploaded
            SpmReportDatabase.getInstance(context).trackDao().deleteReports(maxId)
            return UploadResult.Success(result)
        } else {
            return UploadResult.Error(IOException(result.errorMessage()));
        }
    }

    /**
     * Deflate-compresses the UTF-8 bytes and Base64-encodes them with line breaks stripped; null
     * input, empty input or an IOException gives null.
     */
    private fun getCompress(value: String?): String? {
        if (value == null) return null
        try {
            value.let {
                if (it.isNotEmpty()) {
                    val os = ByteArrayOutputStream()
                    val gos = DeflaterOutputStream(os)
                    gos.write(it.toByteArray())
                    // Closing finishes the deflater, so every compressed byte is in os before it
                    // is read.
                    gos.close()
                    val compressed: ByteArray = os.toByteArray()
                    return Base64.encodeToString(compressed, Base64.DEFAULT).replace("\n", "")

                }
            }
        } catch (e: IOException) {
        }
        return null
    }

    suspend fun upload(token: String, reportLen: Int): UploadResult<ApiTrackIndexResult> {
        return safeApiCall({ apiUpload(token, reportLen) }, "error in report")
    }
}
