/*
 * Sends comment like, delete and list requests through CommentApiService and returns each result
 * as an ApiResult2. Every public method hands its private counterpart to safeRequest as a lambda
 * with its own error message. Like and delete wrap the service result in Success without
 * inspecting it. The list call first picks which id to query by and then maps b() to Success or
 * Failure.
 */
package com.sysato.comic.comment

import com.sysato.comic.comment.model.ApiDeleteCommentResult
import com.sysato.comic.comment.model.ApiGetCommentResult
import com.sysato.comic.comment.model.ApiLikeCommentResult
import com.sysato.comic.kotlin.safeRequest
import app.result.ApiResponse as ApiResult2
import h.n.a.k.CommentApiService
import java.io.IOException

class CommentRepository(private val apiService: CommentApiService) {

    private suspend fun apiLikeComment(commentId: String): ApiResult2<ApiLikeCommentResult> {
        // Unlike apiGetComments, this result is not checked with b(); whatever the service returns
        // becomes Success.
        val apiResponse: ApiLikeCommentResult = apiService.likeComment(id = commentId)
        return ApiResult2.Success(apiResponse)
    }

    suspend fun likeComment(commentId: String): ApiResult2<ApiLikeCommentResult> {
        return safeRequest({ apiLikeComment(commentId) }, "Error in likeComment")
    }


    private suspend fun apiDeleteComment(commentId: String): ApiResult2<ApiDeleteCommentResult> {
        val apiResponse: ApiDeleteCommentResult = apiService.deleteComment(id = commentId)
        return ApiResult2.Success(apiResponse)
    }

    suspend fun deleteComment(commentId: String): ApiResult2<ApiDeleteCommentResult> {
        return safeRequest({ apiDeleteComment(commentId) }, "Error in deleteComment")
    }


    private suspend fun apiGetComments(
        type: Int,
        id: String,
        comicId: Int,
        episodeId: Int,
        chapterId: Int
    ): ApiResult2<ApiGetCommentResult> {
        val apiResponse: ApiGetCommentResult
        // The first of the ids that is not -1 selects the query
        apiResponse = if (comicId != -1) {
            apiService.getEpisodeComment(type, id, comicId = comicId)
        } else if (episodeId != -1) {
            apiService.getEpisodeComment(type, id, episodeId = episodeId)
        } else if (chapterId != -1) {
            apiService.getEpisodeComment(type, id, chapterId = chapterId)
        } else {
            return ApiResult2.Failure(IOException("Error apiEpisodeComment param error"))
        }
        // Only a query that actually ran reaches this b() check.
        return if (apiResponse.b()) {
            ApiResult2.Success(apiResponse)
        } else {
            ApiResult2.Failure(IOException("Error apiEpisodeComment"))
        }
    }

    suspend fun getComments(
        type: Int,
        id: String,
        comicId: Int,
        episodeId: Int,
        chapterId: Int
    ): ApiResult2<ApiGetCommentResult> {
        return safeRequest(
            { apiGetComments(type, id, comicId, episodeId, chapterId) },
            "Error in getEpisodeComment"
        )
    }
}
