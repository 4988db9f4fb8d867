/*
 * Adds the app's current language to every outgoing OkHttp request, as both a header and a query
 * parameter. The locale is read from LanguageUtils on each call. One lazily created INSTANCE holds
 * no state and is shared by callers.
 */
package com.sysato.comic.i18n

import com.bravovio.context.AppContext
import app.font.LanguageUtils
import okhttp3.Interceptor
import okhttp3.Response

class AppLanguageInterceptor : Interceptor {

		companion object {
				val INSTANCE: AppLanguageInterceptor by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AppLanguageInterceptor() }
		}

		override fun intercept(chain: Interceptor.Chain): Response {

				// The locale is resolved for each request, so a language change applies without
				// rebuilding the client.
				val locale = LanguageUtils.getLocale(AppContext.getApplication())
				val language = locale.language

				val request = chain.request()

				val newHeaders = chain.request().headers.newBuilder().apply {
						// add appends rather than replaces, so an existing header of this name
						// stays alongside.
						add("Client-App-Language", language)
				}.build()

				val newUrl = chain.request().url.newBuilder().apply {
						addQueryParameter("_app_language", language)
				}.build()

				val newRequest = request.newBuilder()
						.url(newUrl)
						.headers(newHeaders)
						.build()

				return chain.proceed(newRequest)
		}

}
