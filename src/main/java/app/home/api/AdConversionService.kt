/*
 * Declares a Retrofit form POST that reports an ad conversion with device build id, OS version and
 * a limit-ad-tracking flag, all filled by default.
 */
package app.home.api

import android.os.Build
import app.auth.AppConfig
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import app.http.ServiceUrl
import app.network3.HttpClientManager
import com.sysato.comic.home.home.model.CheckS2SAdResult

@ServiceUrl(url = "https://ads.service.example/api/")
interface AdConversionService {

    @FormUrlEncoded
    @POST("adwords/conversion")
    suspend fun postAdConversion(
        @Field("_build_id") buildId: String = Build.ID,
        @Field("_lat") lat: Int = if (AppConfig.limitAdTracking) 1 else 0,
        @Field("_os_version") osVersion: String = Build.VERSION.RELEASE
    ): CheckS2SAdResult

    companion object {
        fun create(): AdConversionService {
            val manager = HttpClientManager.getInstance()
            return manager.createService(AdConversionService::class.java) as AdConversionService
        }
    }
}
