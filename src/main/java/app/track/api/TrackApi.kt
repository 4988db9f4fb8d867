/*
 * Declares a Retrofit endpoint that POSTs a play-tracking string body and returns an ApiPostResult
 * call.
 */
package app.track.api

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import app.http.ServiceUrl
import media.ake.base.player.model.ApiPostResult

@ServiceUrl(url = "https://api.example")
interface TrackApi {
    @POST("/api/track/play")
    fun postTrackPlay(@Body body: String): Call<ApiPostResult>
}
