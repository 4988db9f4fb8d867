package base.data.api.user

import app.http.ServiceUrl
import com.sysato.comic.account.model.UserProfileResult
import com.sysato.comic.person.model.MyCenterInfoResult
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The signed-in reader's "Me" page: its recommendations, ticket tip and banner, and the profile.
 */
@ServiceUrl(url = "https://app.comicreader.example/api/")
interface ApiService {
    @GET("users/myCenter")
    suspend fun getMyCenterInfo(): MyCenterInfoResult

    @GET("users/profile")
    suspend fun getUserProfile(@Query("access_token") token: String): UserProfileResult
}
