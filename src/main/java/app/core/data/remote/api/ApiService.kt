/*
 * Retrofit suspend calls for a user's profile: read it by numeric id, upload a picture as one
 * multipart part, or change profile fields with a form post.
 */
package app.core.data.remote.api

import media.ake.showfun.main.person.model.GetUserInfoResult
import media.ake.showfun.main.person.model.ModifyUserInfoResult
import media.ake.showfun.main.person.model.UploadUserImageResult
import okhttp3.MultipartBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * The ShowFun user-profile endpoints. A null field of a change stays as it is.
 */
interface ApiService {
    @GET("api/user/profile")
    suspend fun getUserInfoById(@Query("user_id") id: Int): GetUserInfoResult

    @Multipart
    @POST("api/user/upload_image")
    suspend fun uploadUserImage(@Part image: MultipartBody.Part): UploadUserImageResult

    @FormUrlEncoded
    @POST("api/user/modify")
    suspend fun modifyUserInfo(
        @Field("nick_name") nickName: String?,
        @Field("image_url") imageUrl: String?,
        @Field("gender") gender: Int?,
        @Field("birthday") birthday: String?,
        @Field("intro") intro: String?
    ): ModifyUserInfoResult
}
