/*
 * Declares the Retrofit calls for favorites: reading one item's details, merging a favorites list
 * and asking for updates. Instances come from createService6 through the shared HttpClientManager.
 */
package app.api2

import app.http.ServiceUrl
import app.network3.HttpClientManager
import com.sysato.comic.models.FavoriteUpdateResultV2
import com.sysato.comic.models.NewCloudFavoriteResult
import com.sysato.comic.models.NewGetFavoriteDetailResult
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

@ServiceUrl(url = "https://app.comicreader.example/api/")
interface FavoriteApi {

    @GET("collect/getCartoonsInfo")
    suspend fun getFavoriteDetail(@Query("id") id: String): NewGetFavoriteDetailResult

    /**
     * The body is sent exactly as given, so the caller builds both its content and its media type.
     */
    @POST("collect/merge2")
    suspend fun mergeFavorites(@Body body: RequestBody): NewCloudFavoriteResult

    @POST("other/updates")
    @FormUrlEncoded
    suspend fun getFavoriteUpdates(@Field("id") id: String): FavoriteUpdateResultV2

    companion object {
        fun createService6(): FavoriteApi {
            return HttpClientManager.getInstance().createService(FavoriteApi::class.java)
        }
    }
}
