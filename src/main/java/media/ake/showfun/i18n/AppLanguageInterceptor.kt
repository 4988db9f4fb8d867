/*
 * Stamps each outgoing OkHttp request with the current app language, read fresh on every call, as
 * both a header and a query parameter.
 */
package media.ake.showfun.i18n

import common.lib.core.language.LanguageManager
import kotlin.LazyThreadSafetyMode
import okhttp3.Interceptor
import okhttp3.Response

class AppLanguageInterceptor : Interceptor {
    companion object {
        /**
         * The single shared instance is created on first access under a lock.
         */
        @get:JvmName("lazyInstance")
        private val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AppLanguageInterceptor() }

        fun getInstance() = instance
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val language = LanguageManager.getAppLanguage().value

        val request = chain.request()
        val bHeaders = chain.request().headers.newBuilder()
        // add appends rather than replaces, so a header with this name that is already present
        // keeps its value next to the new one.
        bHeaders.add("Client-App-Language", language)

        val bUrl = chain.request().url.newBuilder()
        bUrl.addQueryParameter("_app_language", language)

        val newRequest = request.newBuilder()
            .url(bUrl.build())
            .headers(bHeaders.build())
            .build()
        return chain.proceed(newRequest)
    }
}
