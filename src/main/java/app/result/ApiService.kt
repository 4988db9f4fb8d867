package app.result

import app.network3.HttpClientManager
import com.sysato.comic.kotlin.ApiPostResult
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The community server's calls (paths below the API base URL).
 */
interface ApiService {

    /** Reports content: its id, its kind (report_type), the reason chosen and the user's words. */
    @FormUrlEncoded
    @POST("forum/report")
    suspend fun postReport(
        @Field("id") reportId: Int,
        @Field("type") reportType: Int,
        @Field("reason") reason: Int,
        @Field("content") content: String
    ): ApiPostResult

    companion object {
        fun create(): ApiService = HttpClientManager.getInstance().createService(ApiService::class.java)
    }
}
