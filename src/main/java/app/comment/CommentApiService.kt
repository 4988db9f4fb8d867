/*
 * Declares the comment endpoints as suspend Retrofit methods: listing, liking, deleting and
 * sending comments, against the base URL given in the ServiceUrl annotation. The companion's
 * getService asks HttpClientManager to build an implementation, and CommentRepository calls these
 * methods from coroutines.
 */
package app.comment

import retrofit2.http.FormUrlEncoded
import retrofit2.http.Field
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import app.http.ServiceUrl
import app.network3.HttpClientManager
import com.sysato.comic.comment.model.ApiDeleteCommentResult
import com.sysato.comic.comment.model.ApiGetCommentResult
import com.sysato.comic.comment.model.ApiLikeCommentResult
import com.sysato.comic.kotlin.ApiPostResult

@ServiceUrl(url = "https://api.comic.example/api/")
interface CommentApiService {
    companion object ServiceHolder {
        fun getService(): CommentApiService {
            // The object HttpClientManager returns is cast to CommentApiService, so a mismatched
            // object fails here with a ClassCastException.
            return HttpClientManager.getInstance().createService(CommentApiService::class.java) as CommentApiService
        }
    }
    /**
     * Retrofit leaves null query values out of the URL, so callers set just the one id that should
     * filter the list.
     */
    @GET("comment/getComments")
    suspend fun getComments(
        @Query("page") page: Int,
        @Query("order") order: String,
        @Query("episode_id") episodeId: Int? = null,
        @Query("related_id") relatedId: Int? = null,
        @Query("cartoon_id") cartoonId: Int? = null
    ): ApiGetCommentResult

    /**
     * The type field defaults to 1, so callers usually pass only the comment id.
     */
    @FormUrlEncoded
    @POST("comment/like")
    suspend fun postLikeComment(
        @Field("type") type: Int = 1,
        @Field("comment_id") commentId: String
    ): ApiLikeCommentResult

    @FormUrlEncoded
    @POST("comment/deleteComment")
    suspend fun postDeleteComment(
        @Field("type") type: Int = 1,
        @Field("id") id: String
    ): ApiDeleteCommentResult

    @FormUrlEncoded
    @POST("detail/sendComment")
    suspend fun sendComment(
        @Field("id") id: Int,
        @Field("episode_id") episodeId: Int,
        @Field("content") content: String
    ): ApiPostResult
}
