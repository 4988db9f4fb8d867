package app.track.api

import app.http.ApiCall
import app.http.Body
import app.http.POST
import app.http.ServiceUrl
import media.ake.base.player.model.ApiPostResult

@ServiceUrl(url = "https://api.example")
interface TrackApi {
    /**
     * The request body is sent as one prebuilt string.
     */
    @POST("/api/track/play")
    fun postTrackPlay(@Body body: String): ApiCall<ApiPostResult>
}
