/*
 * Uploads locally stored report records: fetchReportPayload reads them from the database and
 * serializes them with Gson, compress deflates and Base64-encodes the JSON, TrackIndexApi posts
 * it, and a successful response deletes records by the last fetched id. The maxId field carries
 * that id from the fetch to the delete within one uploadReport call. uploadSafely is the public
 * entry and runs the upload through RequestWrapper.execute.
 */
package app.report3

import android.content.Context
import android.text.TextUtils
import android.util.Base64
import app.result.ApiResponse as ApiResult2
import app.network3.RequestWrapper
import com.google.gson.Gson
import com.bravovio.report.db.SpmReportDatabase
import com.bravovio.report.request.ApiTrackIndexResult
import app.comic.util2.Logger
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.zip.DeflaterOutputStream

class ReportRepository(private val context: Context) {

    private val tag = Logger.buildTag("ReportRepository")
    private var maxId = 0

    private fun fetchReportPayload(context: Context, lastId: Int): String {
        val spmRecords =
            SpmReportDatabase.getDatabase(context).getDao().getRecords(lastId)
        if (spmRecords.isEmpty()) {
            return ""
        }
        // Kept for the delete after a successful upload; an empty result returns early and leaves
        // the previous value in place.
        maxId = spmRecords.last().id
        val json = Gson().toJson(spmRecords)
        return json
    }

    // Deflates the payload and encodes it as Base64 without line breaks.
    private fun compress(source: String): String? {
        if (source.isNotEmpty()) {
            return try {
                val baos = ByteArrayOutputStream()
                val dos = DeflaterOutputStream(baos)
                dos.write(source.toByteArray())
                // Closing finishes the deflate stream so baos holds the complete compressed data.
                dos.close()
                Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT).replace("\n", "")
            } catch (_: IOException) {
                null
            }
        } else {
            return null
        }
    }

    private suspend fun uploadReport(reportTag: String, maxId: Int): ApiResult2<ApiTrackIndexResult> {
        val payload = fetchReportPayload(context, maxId)
        if (TextUtils.isEmpty(payload)) {
            // With no records there is no network call and nothing is deleted.
            return ApiResult2.Failure(IOException("dataStr is empty"))
        }

        val api = TrackIndexApi.createApi()
        val indexData = compress(payload)
        val apiResult: ApiTrackIndexResult = api.uploadTrackIndex(reportTag, indexData)
        Logger.info(tag, "apiUpload maxId: ${this.maxId} | result: $apiResult dataStr: $payload")

        if (apiResult.isSuccess) {
            // Uses the field set by fetchReportPayload, not the maxId parameter, which only
            // chooses which records to fetch.
            SpmReportDatabase.getDatabase(context).getDao().deleteRecords(this.maxId)
            return ApiResult2.Success(apiResult)
        }
        return ApiResult2.Failure(IOException(apiResult.message))
    }

    suspend fun uploadSafely(reportTag: String, maxId: Int): ApiResult2<ApiTrackIndexResult> =
        RequestWrapper.execute({ uploadReport(reportTag, maxId) }, "error in report")
}
