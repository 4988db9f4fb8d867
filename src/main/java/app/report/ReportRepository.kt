/*
 * Sends a report through ApiService and turns the reply into an ApiResponse. sendReport is the
 * public entry; it runs postReport inside SafeCall.call, which handles any exception thrown.
 */
package app.report

import app.result.ApiResponse
import app.result.ApiService
import app.result.SafeCall
import com.bravovio.request.ApiResult
import java.io.IOException

class ReportRepository(private val apiService: ApiService) {

    private suspend fun postReport(
        reportId: Int, //举报ID
        reportType: Int, //举报类型
        reason: Int, //举报理由
        content: String //举报描述
    ): ApiResponse<ApiResult> {
        val result = apiService.postReport(reportId, reportType, reason, content)

        // If isSuccess is false, the result becomes a Failure holding a generic IOException, so
        // the server's reply is dropped on that path.
        return if (result.isSuccess) {
            ApiResponse.Success(result)
        } else {
            ApiResponse.Failure(IOException("error apiPostReport"))
        }
    }

    suspend fun sendReport(
        reportId: Int,
        reportType: Int,
        reason: Int,
        content: String
    ): ApiResponse<ApiResult> {
        // postReport does not catch exceptions itself; thrown errors reach SafeCall.call,
        // tagged "error report".
        return SafeCall.call({ postReport(reportId, reportType, reason, content) }, "error report")
    }
}
