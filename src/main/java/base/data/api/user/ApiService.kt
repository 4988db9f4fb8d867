package base.data.api.user

import app.http.ServiceUrl
import com.sysato.comic.account.model.UserProfileResult
import com.sysato.comic.mine.setting.ApiUsersSettingResult
import com.sysato.comic.person.model.MyCenterInfoResult
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The signed-in reader's "Me" page (its recommendations, ticket tip and banner), the profile and
 * the reader's alert switches.
 */
@ServiceUrl(url = "https://app.comicreader.example/api/")
interface ApiService {
    @GET("users/myCenter")
    suspend fun getMyCenterInfo(): MyCenterInfoResult

    @GET("users/profile")
    suspend fun getUserProfile(@Query("access_token") token: String): UserProfileResult

    @GET("users/setAlerts")
    suspend fun setUserAlertSetting(
        @Query("coupon") coupon: Int,
        @Query("sign_in") signIn: Int,
        @Query("birthday") birthday: Int
    ): ApiUsersSettingResult
}
