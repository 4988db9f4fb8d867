package app.result

import app.network3.HttpClientManager
import com.sysato.comic.community.sendpost.model.CartoonLabelResult
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The comic server's calls of the post composer (paths below the API base URL).
 */
interface ComicApiService {

    /** The works whose titles hold the word, as labels for a post. */
    @GET("forum/getCartoonLabel")
    suspend fun fetchCartoonLabel(@Query("word") word: String): CartoonLabelResult

    companion object {
        fun create(): ComicApiService = HttpClientManager.getInstance().createService(ComicApiService::class.java)
    }
}
