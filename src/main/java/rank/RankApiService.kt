/*
 * Retrofit interface fetching ranking groups as a suspend call. create returns an instance built
 * by the shared HttpClientManager.
 */
package rank

import retrofit2.http.GET
import app.http.ServiceUrl
import app.network3.HttpClientManager
import com.sysato.comic.models.rank.RankTypeResult

@ServiceUrl(url = "https://comics.example/api/")
interface RankApiService {
    @GET("ranking/groups")
    suspend fun getRankTypes(): RankTypeResult

    companion object {
        fun create(): RankApiService {
            return HttpClientManager.getInstance().createService(RankApiService::class.java) as RankApiService
        }
    }
}
