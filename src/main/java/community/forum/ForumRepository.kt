/*
 * Turns forum-related ApiService calls into ApiResponse results: deleting a post, following a
 * user, liking, and fetching a forum's or a user's posts. Each public method passes a private
 * request lambda and a tag string to SafeCall.call. The private function calls the service and
 * wraps the reply in ApiResponse.Success. The two post-list requests first check isSuccess and
 * return a Failure otherwise. The forum posts request also reads the access token from AppConfig.
 */
package community.forum

import app.auth.AppConfig
import app.result.ApiResponse
import app.result.ApiService
import app.result.SafeCall
import com.sysato.comic.community.model.ApiForumDeletePostResult
import com.sysato.comic.community.model.ApiFollowUserResult
import com.sysato.comic.community.model.ApiForumLikeResult
import com.sysato.comic.community.model.ApiForumSpecialPostsResult
import java.io.IOException

/**
 * The only state is the injected apiService, and every public method is suspend, so each must be
 * called from a coroutine.
 */
class ForumRepository(
    private val apiService: ApiService
) {

    private suspend fun requestDeletePost(id: Int): ApiResponse<ApiForumDeletePostResult> {
        // The delete reply is not inspected, so any value returned by the service becomes Success.
        val result = apiService.deletePost(id)
        return ApiResponse.Success(result)
    }

    suspend fun deletePost(id: Int): ApiResponse<ApiForumDeletePostResult> {
        return SafeCall.call(
            request = { requestDeletePost(id) },
            tag = "deletePost error id: $id",
        )
    }

    private suspend fun requestFollowUser(id: Int): ApiResponse<ApiFollowUserResult> {
        // The second argument is always 1, whatever the caller passes.
        val result = apiService.followUser(id, 1)
        return ApiResponse.Success(result)
    }

    suspend fun followUser(id: Int): ApiResponse<ApiFollowUserResult> {
        return SafeCall.call(
            request = { requestFollowUser(id) },
            tag = "Error in followUser: $id",
        )
    }

    private suspend fun requestForumLike(id: Int): ApiResponse<ApiForumLikeResult> {
        // first parameter keeps its default value
        val result = apiService.forumLike(id = id)
        return ApiResponse.Success(result)
    }

    suspend fun likeForum(id: Int): ApiResponse<ApiForumLikeResult> {
        return SafeCall.call(
            request = { requestForumLike(id) },
            tag = "Error apiForumLike",
        )
    }

    // 网络请求帖子方法
    private suspend fun requestSpecialPosts(
        forumId: Int,
        page: Int,
        tab: String
    ): ApiResponse<ApiForumSpecialPostsResult> {
        // A null token becomes an empty string, so the request is still sent without a stored
        // token.
        val token = AppConfig.accessToken ?: ""

        // first and last parameters keep their default values
        val result = apiService.specialPosts(
            forumId = forumId,
            tab = tab,
            page = page,
            token = token,
        )
        // When isSuccess is false, the server reply is dropped and replaced by an IOException with
        // a fixed message.
        return if (result.isSuccess) {
            ApiResponse.Success(result)
        } else {
            ApiResponse.Failure(IOException("Error apiGetSpecialPosts"))
        }
    }

    // 获取指定论坛帖子
    suspend fun getSpecialPosts(
        forumId: Int,
        page: Int,
        tab: String
    ): ApiResponse<ApiForumSpecialPostsResult> {
        return SafeCall.call(
            request = { requestSpecialPosts(forumId, page, tab) },
            tag = "Error getSpecialPosts",
        )
    }

    private suspend fun requestUserPosts(
        userId: Int,
        page: Int
    ): ApiResponse<ApiForumSpecialPostsResult> {
        val result = apiService.userPosts(userId, page)
        // This uses the same check as the forum posts request: a reply with isSuccess false
        // becomes Failure.
        return if (result.isSuccess) ApiResponse.Success(result)
        else ApiResponse.Failure(IOException("apiGetUserPosts error"))
    }

    // 获取指定用户的帖子
    suspend fun getUserPosts(
        userId: Int,
        page: Int
    ): ApiResponse<ApiForumSpecialPostsResult> {
        return SafeCall.call(
            request = { requestUserPosts(userId, page) },
            tag = "getUserPosts error",
        )
    }
}
