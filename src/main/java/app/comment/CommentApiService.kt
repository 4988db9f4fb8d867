package app.comment

import app.http.Body
import app.http.Field
import app.http.GET
import app.http.POST
import app.http.Part
import app.http.ServiceUrl
import app.network3.HttpClientManager
import com.sysato.comic.comment.model.ApiDeleteCommentResult
import com.sysato.comic.comment.model.ApiGetCommentResult
import com.sysato.comic.comment.model.ApiLikeCommentResult
import com.sysato.comic.kotlin.ApiPostResult

/**
 * Both services are built by HttpClientManager from this interface, and this base URL is separate
 * from the forum host in ForumApiService.
 */
@ServiceUrl(url = "https://api.comic.example/api/")
interface CommentApiService {
    companion object ServiceHolder {
        fun getService(): CommentApiService {
            return HttpClientManager.getInstance().createService(CommentApiService::class.java)
        }
    }
    /**
     * CommentRepository passes exactly one of the three ids per call and leaves the other two
     * null.
     */
    @GET("comment/getComments")
    suspend fun getComments(
        @Part("page") page: Int,
        @Part("order") order: String,
        @Part("episode_id") episodeId: Int? = null,
        @Part("related_id") relatedId: Int? = null,
        @Part("cartoon_id") cartoonId: Int? = null
    ): ApiGetCommentResult

    /**
     * The repository never overrides type, so every like is sent with type 1.
     */
    @Body
    @POST("comment/like")
    suspend fun postLikeComment(
        @Field("type") type: Int = 1,
        @Field("comment_id") commentId: String
    ): ApiLikeCommentResult

    /**
     * As with likes, deletes always go out with type 1.
     */
    @Body
    @POST("comment/deleteComment")
    suspend fun postDeleteComment(
        @Field("type") type: Int = 1,
        @Field("id") id: String
    ): ApiDeleteCommentResult

    @Body
    @POST("detail/sendComment")
    suspend fun sendComment(
        @Field("id") id: Int,
        @Field("episode_id") episodeId: Int,
        @Field("content") content: String
    ): ApiPostResult
}
