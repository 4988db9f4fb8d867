/*
 * Sends a report through ApiService and turns the response into a Success or Failure result, with
 * the call run inside safeApiCall under the label "error report".
 */
package com.sysato.comic.report

import app.result.ApiResponse as ApiResult2
import app.comic.core.network.ApiService
import com.sysato.comic.kotlin.safeApiCall
import java.io.IOException

internal class ReportRepository(private val apiService: ApiService) {

    suspend fun report(
        type: Int, userId: Int, reportId: Int, reportContent: String,
    ): ApiResult2<ApiPostReportResult> {
        return safeApiCall({
            apiPostReport(type, userId, reportId, reportContent)
        }, "error report")
    }

    private suspend fun apiPostReport(type: Int, userId: Int, reportId: Int, reportContent: String): ApiResult2<ApiPostReportResult> {
        val result = apiService.postReport(type, userId, reportId, reportContent)
        // The response object itself becomes the Success data. When isSuccess is false, only a
        // fixed IOException is returned and the server's reply is not kept.
        return if (result.isSuccess()) {
            ApiResult2.Success(result)
        } else {
            ApiResult2.Failure(IOException("error apiPostReport"))
        }
    }

}
