/*
 * Holds one Retrofit, built lazily for the current baseUrl. Its client puts the login token in the
 * Authorization header and then runs the app-language interceptor on each request. Setting baseUrl
 * drops the instance, so the next getInstance builds one for the new address. Services created
 * earlier keep the old address.
 */
package core.network.request

import common.utils.PrefsUtil
import media.ake.showfun.i18n.AppLanguageInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Makes ShowFun's Retrofit services. [baseUrl] is set by the app from its settings
 * (R.string.showfun_api_base_url); requests carry the login token.
 */
class ApiProvider private constructor(baseUrl: String) {
    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(OkHttpClient.Builder().addInterceptor { chain ->
            val token = PrefsUtil.token
            // When the token is null or empty, the request goes out unchanged, with no header.
            val request = if (token.isNullOrEmpty()) chain.request()
            else chain.request().newBuilder().header("Authorization", token).build()
            chain.proceed(request)
        }.addInterceptor(AppLanguageInterceptor.getInstance()).build())
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    fun <T> create(service: Class<T>): T = retrofit.create(service)

    companion object {
        @Volatile
        var baseUrl: String = "http://localhost/"
            set(value) {
                field = value
                instance = null
            }

        @Volatile
        private var instance: ApiProvider? = null

        @JvmStatic
        fun getInstance(): ApiProvider = instance ?: synchronized(this) {
            instance ?: ApiProvider(baseUrl).also { instance = it }
        }
    }
}
