/*
 * Tags every outgoing OkHttp request with the language of the user's saved choice, as both a
 * Client-App-Language header and an _app_language query parameter.
 */
package app.font

import app.context.AppContext
import okhttp3.Interceptor
import okhttp3.Response

class LanguageInterceptor : Interceptor {
    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            LanguageInterceptor()
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        // 获得当前locale
        val locale = LanguageUtils.getLocale(AppContext.getApplication())
        // Only the language code is sent, so simplified and traditional Chinese both send zh.
        val lang = locale.language

        val original = chain.request()


        val headersBuilder = original.headers.newBuilder()

        headersBuilder.add("Client-App-Language", lang)

        // 添加get参数
        val builder = original.url.newBuilder()

        builder.addQueryParameter("_app_language", lang)

        // 新的请求
        val request = original.newBuilder()
            .url(builder.build())
            .headers(headersBuilder.build())
            .build()

        return chain.proceed(request)
    }
}
