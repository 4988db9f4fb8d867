/*
 * Fetches an episode's comments from the comments endpoint over HTTPS with order set to new,
 * parses the response as ApiEpisodeCommentResult, and passes the outcome to listener through a
 * response wrapper, using a shared error callback.
 */
package com.sysato.comic.apps.book.page

import ad.BundleFactory
import com.sysato.comic.global.WebServiceConfigure
import com.sysato.comic.models.ApiEpisodeCommentResult
import com.bravovio.web.HttpRequest
import app.result.ApiResponse as ApiResult2
import i6.Listener
import kg.HttpClient
import app.auth.AppConfig
internal fun getComments(episodeId: Int, listener: Listener) {
    val builder = HttpRequest.create(WebServiceConfigure.commentsPath())
            .addQuery("episode_id", episodeId)
            .addQuery("order", "new")
            .addQuery("page_number", 3)
            .addQuery("page", 0)
            .setSupportHttps(true)
    // The bundle passes episodeId along under the detail_id key.
    HttpClient.send(builder, ApiEpisodeCommentResult::class.java, ApiResult2(listener), AppConfig.errorCallback,
            BundleFactory.createBundle(1, "detail_id", episodeId))
}
