/*
 * Wraps the comment endpoints of ApiServices in suspend calls for listing, posting and liking
 * comments. Each public method hands safeApiCall a lambda along with an error label. The lambda
 * calls the matching api method, which invokes the service and wraps the parsed reply in
 * Result.Success. Return types are nullable because safeApiCall returns a nullable Result. The
 * service is created lazily on first use from the shared ApiProvider instance.
 */
package media.ake.showfun.comment.viewmodel

import com.bravovio.request.safeApiCall
import core.network.request.ApiProvider
import network.UploadResult as Result
import media.ake.showfun.comment.api.ApiServices
import media.ake.showfun.comment.model.CommentLikeResult
import media.ake.showfun.comment.model.CommentResult
import media.ake.showfun.comment.model.CommentSendResult

class CommentRepository {

    /**
     * Built once, on the first request, so constructing the repository does no network setup.
     */
    private val apiServices by lazy { ApiProvider.getInstance().create(ApiServices::class.java) }

    /**
     * 评论分页列表
     * @param videoId
     * @param contentType 内容类型
     * @param pageSize 评论列表每次拉取的条数
     * @param topFlag
     */
    suspend fun getComment(videoId: Int, contentType: Int, pageSize: Int, topFlag: Int): Result<CommentResult>? {
        return safeApiCall(
            apiCall = { apiGetComment(videoId, contentType, pageSize, topFlag) },
            errorMessage = "getComment error"
        )
    }

    suspend fun apiGetComment(videoId: Int, contentType: Int, pageSize: Int, topFlag: Int): Result<CommentResult> {
        // Success is built only after the service call returns; a thrown error skips it and
        // propagates to the caller, such as safeApiCall in getComment.
        return Result.Success(apiServices.getComment(videoId, contentType, pageSize, topFlag))
    }


    /**
     * 发表评论
     * @param videoId 视频id
     * @param contentType 内容类型
     * @param replyId 回复的评论id，可为空
     * @param commentText 评论的文本内容
     */
    suspend fun sendComment(
        videoId: Int,
        contentType: Int,
        replyId: Int?,
        commentText: String
    ): Result<CommentSendResult>? {
        return safeApiCall(
            apiCall = { apiSendComment(videoId, contentType, replyId, commentText) },
            errorMessage = "sendComment error"
        )
    }

    /**
     * commentText is nullable here, while sendComment always passes a non-null String.
     */
    suspend fun apiSendComment(
        videoId: Int,
        contentType: Int,
        replyId: Int?,
        commentText: String?
    ): Result<CommentSendResult> {
        return Result.Success(apiServices.sendComment(videoId, contentType, replyId, commentText))
    }


    /**
     * 对评论点赞
     * @param commentId 评论id
     * @param videoId 视频id
     */
    suspend fun likeComment(commentId: Int, videoId: Int): Result<CommentLikeResult>? {
        return safeApiCall(
            apiCall = { apiLikeComment(commentId, videoId) },
            errorMessage = "likeComment error"
        )
    }

    suspend fun apiLikeComment(commentId: Int, videoId: Int): Result<CommentLikeResult> {
        return Result.Success(apiServices.likeComment(commentId, videoId))
    }

}
