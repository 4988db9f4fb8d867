package app.share

import app.call.ApiCall
import app.http.GET
import app.http.Part
import app.http.ServiceUrl
import app.network3.HttpClientManager
import com.sysato.comic.menu.ShareMenuInfo

@ServiceUrl(url = "https://service.example/api/")
interface ShareApi {

    /**
     * Both calls use one endpoint. The episode variant only adds episode_id.
     */
    @GET("cartoons/share")
    fun getShareInfo(@Part("cartoon_id") cartoon_id: Int?): ApiCall<ShareMenuInfo>

    @GET("cartoons/share")
    fun getShareInfoForEpisode(@Part("cartoon_id") cartoon_id: Int?, @Part("episode_id") episode_id: Int?): ApiCall<ShareMenuInfo>

    companion object ShareApiFactory {
        // Creation is delegated to the shared HttpClientManager instance.
        fun create(): ShareApi = HttpClientManager.getInstance().createService(ShareApi::class.java)
    }
}
