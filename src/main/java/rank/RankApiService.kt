package rank

import app.http.GetRequest
import app.http.ServiceUrl
import app.network3.HttpClientManager
import com.sysato.comic.models.rank.RankTypeResult

/**
 * Relative request paths such as "ranking/groups" resolve against this base URL.
 */
@ServiceUrl(url = "https://comics.example/api/")
interface RankApiService {
    @GetRequest("ranking/groups")
    suspend fun getRankTypes(): RankTypeResult

    companion object {
        /**
         * Obtained through the shared HttpClientManager instance.
         */
        fun create(): RankApiService {
            return HttpClientManager.getInstance().createService(RankApiService::class.java)
        }
    }
}
