package app.api2

import M9.a_2
import M9.b_2
import M9.d_2
import M9.f_2
import M9.g_2
import M9.p_2
import M9.u_2
import app.network3.HttpClientManager
import com.sysato.comic.models.FavoriteUpdateResultV2
import com.sysato.comic.models.NewCloudFavoriteResult
import com.sysato.comic.models.NewGetFavoriteDetailResult
import l9.C_2

/**
 * Uses the same base url as ComicApi.
 */
@a_2(url = "https://app.comicreader.example/api/")
interface FavoriteApi {

    @g_2("collect/getCartoonsInfo")
    suspend fun getFavoriteDetail(@u_2("id") id: String): NewGetFavoriteDetailResult

    @p_2("collect/merge2")
    suspend fun mergeFavorites(@b_2 body: C_2): NewCloudFavoriteResult

    /**
     * getFavoriteUpdates carries two annotations, unlike the other methods here.
     */
    @p_2("other/updates")
    @f_2
    suspend fun getFavoriteUpdates(@d_2("id") id: String): FavoriteUpdateResultV2

    companion object {
        /**
         * Built through the same HttpClientManager instance as ComicApi.createService5.
         */
        fun createService6(): FavoriteApi {
            return HttpClientManager.getInstance().createService(FavoriteApi::class.java)
        }
    }
}
