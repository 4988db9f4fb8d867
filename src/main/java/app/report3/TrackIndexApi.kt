/*
 * Retrofit service that posts an index string to a per-call URL; createApi builds it through
 * HttpClientManager.
 */
package app.report3

import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url
import app.http.ServiceUrl
import app.network3.HttpClientManager
import com.bravovio.report.request.ApiTrackIndexResult

@ServiceUrl(url = "https://api.service.example/api/track/index/")
interface TrackIndexApi {

    @POST
    suspend fun uploadTrackIndex(@Url reportTag: String, @Body indexData: String?): ApiTrackIndexResult

    companion object ApiHolder {
        fun createApi(): TrackIndexApi =
            HttpClientManager.getInstance().createService(TrackIndexApi::class.java) as TrackIndexApi
    }
}
