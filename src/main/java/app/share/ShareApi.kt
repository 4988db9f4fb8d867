/*
 * Retrofit service that fetches share menu info for a cartoon, optionally narrowed to one episode,
 * with instances built by the companion through the shared HTTP client manager.
 */
package app.share

import app.http.ServiceUrl
import app.network3.HttpClientManager
import com.sysato.comic.menu.ShareMenuInfo
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

@ServiceUrl(url = "https://service.example/api/")
interface ShareApi {

    @GET("cartoons/share")
    fun getShareInfo(@Query("cartoon_id") cartoon_id: Int?): Call<ShareMenuInfo>

    @GET("cartoons/share")
    fun getShareInfoForEpisode(@Query("cartoon_id") cartoon_id: Int?, @Query("episode_id") episode_id: Int?): Call<ShareMenuInfo>

    companion object ShareApiFactory {
        fun create(): ShareApi = HttpClientManager.getInstance().createService(ShareApi::class.java)
    }
}
