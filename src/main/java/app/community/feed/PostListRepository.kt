/*
 * Fetches one page of forum posts and wraps the outcome for callers. getPostList passes
 * requestPostList to SafeCall with an error message, and requestPostList turns the response into
 * Success or Failure.
 */
package app.community.feed

import app.auth.AppConfig
import app.result.ApiResponse
import app.result.ApiService
import app.result.SafeCall
import com.sysato.comic.community.recommend.model.ApiForumPostListResult
import java.io.IOException

class PostListRepository {

    private val api = ApiService.create()

    suspend fun getPostList(page: Int, loadType: Int, sortType: String) = SafeCall.call(
        { requestPostList(page, loadType, sortType) },
        "Error getPostList"
    )

    private suspend fun requestPostList(
        page: Int,
        loadType: Int,
        sortType: String
    ): ApiResponse<ApiForumPostListResult> {
        // A missing token is sent as an empty string; a response whose isSuccess is false becomes
        // a Failure with a fixed IOException.
        val token = AppConfig.accessToken ?: ""
        val response = api.fetchPostList(page, sortType, loadType, token)
        return response.takeIf { it.isSuccess }?.let { result ->
            ApiResponse.Success(result)
        } ?: ApiResponse.Failure(IOException("Error apiGetPostList"))
    }

}
