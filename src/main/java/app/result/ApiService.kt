package app.result

import app.network3.HttpClientManager
import com.sysato.comic.community.model.ApiFollowUserResult
import com.sysato.comic.community.model.ApiForumDeletePostResult
import com.sysato.comic.community.model.ApiForumLikeResult
import com.sysato.comic.community.model.ApiForumSpecialPostsResult
import com.sysato.comic.community.model.ApiForumUnreadPostsResult
import com.sysato.comic.community.recommend.model.ApiForumPostListResult
import com.sysato.comic.community.recommend.model.BaseForumCard
import com.sysato.comic.community.recommend.model.ForumCardDeserializer
import app.response.ResponseModel
import com.sysato.comic.kotlin.ApiPostResult
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The community server's calls (paths below the API base URL).
 */
interface ApiService {

    /** Reports content: its id, its kind (report_type), the reason chosen and the user's words. */
    @FormUrlEncoded
    @POST("forum/report")
    suspend fun postReport(
        @Field("id") reportId: Int,
        @Field("type") reportType: Int,
        @Field("reason") reason: Int,
        @Field("content") content: String
    ): ApiPostResult

    /** Deletes one of the signed-in user's posts. */
    @FormUrlEncoded
    @POST("forum/deletePost")
    suspend fun deletePost(@Field("id") id: Int): ApiForumDeletePostResult

    /** Follows (action 1) a user. */
    @FormUrlEncoded
    @POST("forum/followUser")
    suspend fun followUser(@Field("user_id") userId: Int, @Field("action") action: Int): ApiFollowUserResult

    /** Likes a post (type 1). */
    @FormUrlEncoded
    @POST("forum/like")
    suspend fun forumLike(@Field("type") type: Int = 1, @Field("id") id: Int): ApiForumLikeResult

    /** A page of a forum's posts, in the order of a tab ("hot", "new"). */
    @GET("forum/getSpecialPosts")
    suspend fun specialPosts(
        @Query("type") type: Int = 1,
        @Query("forum_id") forumId: Int,
        @Query("tab") tab: String,
        @Query("page") page: Int,
        @Query("access_token") token: String,
        @Query("limit") limit: Int = 20
    ): ApiForumSpecialPostsResult

    /** A page of one user's posts. */
    @GET("forum/getUserPosts")
    suspend fun userPosts(@Query("user_id") userId: Int, @Query("page") page: Int): ApiForumSpecialPostsResult

    /** A page of the recommend (type 1) or cartoon-commentary (type 2) feed, in the order of a tab ("hot", "new"). */
    @GET("forum/getPostList")
    @ResponseModel(model = BaseForumCard::class, deserializer = ForumCardDeserializer::class)
    suspend fun fetchPostList(
        @Query("type") type: Int,
        @Query("tab") tab: String,
        @Query("page") page: Int,
        @Query("access_token") token: String
    ): ApiForumPostListResult

    /** How many posts have come in on the reader's follow tab since a time (seconds). */
    @GET("forum/getUnreadPosts")
    suspend fun unreadPosts(@Query("timestamp") time: Int, @Query("access_token") token: String): ApiForumUnreadPostsResult

    companion object {
        fun create(): ApiService = HttpClientManager.getInstance().createService(ApiService::class.java)
    }
}
