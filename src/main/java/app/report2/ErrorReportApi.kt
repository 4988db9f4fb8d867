/*
 * Retrofit service that posts an error report as a raw string body from a coroutine.
 */
package app.report2

import retrofit2.http.Body
import retrofit2.http.POST
import app.http.ServiceUrl
import media.ake.base.player.model.ApiPostResult

@ServiceUrl(url = "https://service.example")
interface ErrorReportApi {
    @POST("/api/track/error")
    suspend fun reportError(
        @Body body: String
    ): ApiPostResult
}
