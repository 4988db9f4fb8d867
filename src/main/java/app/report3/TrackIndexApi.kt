package app.report3

import app.http.Body
import app.http.POST
import app.http.Raw
import app.http.ServiceUrl
import app.network3.HttpClientManager
import com.bravovio.report.request.ApiTrackIndexResult

@ServiceUrl(url = "https://api.service.example/api/track/index/")
interface TrackIndexApi {

    /**
     * indexData is nullable because compress returns null on an empty payload or IOException.
     */
    @POST
    suspend fun uploadTrackIndex(@Raw reportTag: String, @Body indexData: String?): ApiTrackIndexResult

    companion object ApiHolder {
        /**
         * Each call asks the shared HttpClientManager for a service.
         */
        fun createApi(): TrackIndexApi =
            HttpClientManager.getInstance().createService(TrackIndexApi::class.java)
    }
}
