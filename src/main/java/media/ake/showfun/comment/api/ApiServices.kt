package media.ake.showfun.comment.api

import media.ake.showfun.comment.model.CommentLikeResult
import media.ake.showfun.comment.model.CommentResult
import media.ake.showfun.comment.model.CommentSendResult
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * ShowFun's comment endpoints: a page of a video's (or an episode's) comments, a new comment or a
 * reply to one, and a like (status 0) or its withdrawal (status -1).
 */
interface ApiServices {
    @GET("api/comment/list")
    suspend fun getComment(
        @Query("video_id") videoId: Int,
        @Query("episode_id") episodeId: Int,
        @Query("page") page: Int,
        @Query("page_size") pageSize: Int
    ): CommentResult

    @FormUrlEncoded
    @POST("api/comment/send")
    suspend fun sendComment(
        @Field("video_id") videoId: Int,
        @Field("episode_id") episodeId: Int,
        @Field("reply_id") replyId: Int?,
        @Field("content") content: String?
    ): CommentSendResult

    @FormUrlEncoded
    @POST("api/comment/like")
    suspend fun likeComment(@Field("comment_id") commentId: Int, @Field("status") status: Int): CommentLikeResult
}
