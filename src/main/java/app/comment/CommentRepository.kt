/*
 * Wraps each comment network call so callers get an ApiResponse instead of a raw server result.
 * Every public suspend function passes a private request function and an error message to
 * SafeCall.call. The private function performs the call and wraps its result in
 * ApiResponse.Success. Blocking a user goes through ForumApiService's own getService rather than
 * the injected apiService. Only the comment list checks the server's isSuccess flag; the other
 * calls return Success for whatever the server sends back.
 */
package app.comment

import app.result.ApiResponse
import app.result.SafeCall
import com.sysato.comic.comment.model.ApiDeleteCommentResult
import com.sysato.comic.comment.model.ApiGetCommentResult
import com.sysato.comic.comment.model.ApiLikeCommentResult
import com.sysato.comic.kotlin.ApiPostResult
import java.io.IOException

class CommentRepository(private val apiService: CommentApiService) {

    suspend fun addBlackList(userId: Int): ApiResponse<ApiPostResult> {
        // The error message includes the user id.
        return SafeCall.call({ requestAddBlackList(userId) }, "Error in addBlock $userId")
    }

    private suspend fun requestAddBlackList(userId: Int): ApiResponse<ApiPostResult> {
        // A service instance is fetched on every call instead of being injected like apiService.
        val result = ForumApiService.ServiceHolder.getService().addBlackList(userId)
        return ApiResponse.Success(result)
    }

    suspend fun deleteComment(id: String): ApiResponse<ApiDeleteCommentResult> {
        return SafeCall.call({ requestDeleteComment(id) }, "Error in deleteComment")
    }

    private suspend fun requestDeleteComment(id: String): ApiResponse<ApiDeleteCommentResult> {
        val result = apiService.postDeleteComment(id = id)
        return ApiResponse.Success(result)
    }

    suspend fun getEpisodeComment(
        page: Int,
        order: String,
        episodeId: Int,
        relatedId: Int,
        cartoonId: Int
    ): ApiResponse<ApiGetCommentResult> {
        return SafeCall.call(
            { requestEpisodeComment(page, order, episodeId, relatedId, cartoonId) },
            "Error in getEpisodeComment"
        )
    }

    /**
     * Example trace: episodeId=-1, relatedId=42, cartoonId=7 queries by related_id 42 and ignores
     * the cartoon id. If all three are -1, a Failure is returned without any network call.
     */
    private suspend fun requestEpisodeComment(
        page: Int,
        order: String,
        episodeId: Int,
        relatedId: Int,
        cartoonId: Int
    ): ApiResponse<ApiGetCommentResult> {
        // -1 marks an unset id; the first set one of episode, related, cartoon filters the comments
        val result: ApiGetCommentResult = if (episodeId == -1) {
            if (relatedId != -1) {
                apiService.getComments(page, order, relatedId = relatedId)
            } else {
                if (cartoonId == -1) {
                    return ApiResponse.Failure(IOException("Error apiEpisodeComment param error"))
                }
                apiService.getComments(page, order, cartoonId = cartoonId)
            }
        } else {
            apiService.getComments(page, order, episodeId = episodeId)
        }
        // A response whose isSuccess flag is false becomes a Failure with an IOException, even
        // though the call itself completed.
        if (result.isSuccess) {
            return ApiResponse.Success(result)
        }
        return ApiResponse.Failure(IOException("Error apiEpisodeComment"))
    }

    suspend fun likeComment(id: String): ApiResponse<ApiLikeCommentResult> {
        return SafeCall.call({ requestLikeComment(id) }, "Error in likeComment")
    }

    private suspend fun requestLikeComment(id: String): ApiResponse<ApiLikeCommentResult> {
        // Passes only commentId, so the service's default like type of 1 is used.
        val result = apiService.postLikeComment(commentId = id)
        return ApiResponse.Success(result)
    }

    suspend fun sendComment(id: Int, episodeId: Int, content: String): ApiResponse<ApiPostResult> {
        return SafeCall.call({ requestSendComment(id, episodeId, content) }, "sendComment error")
    }

    private suspend fun requestSendComment(
        id: Int,
        episodeId: Int,
        content: String
    ): ApiResponse<ApiPostResult> {
        // The arguments map in order to the form fields id, episode_id and content.
        val result = apiService.sendComment(id, episodeId, content)
        return ApiResponse.Success(result)
    }
}
