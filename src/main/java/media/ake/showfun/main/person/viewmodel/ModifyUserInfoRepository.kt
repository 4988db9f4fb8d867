/*
 * Sends user-profile requests through ApiService and returns each outcome as an UploadResult. The
 * public modifyUserInfo and uploadUserImage each pass the matching api-prefixed method to
 * safeApiCall along with a message string. The api-prefixed methods themselves only ever build
 * Result.Success, so any Result.Error that reaches callers comes from safeApiCall. The image
 * upload sends the file as a multipart part labelled image/jpeg, whatever format the file actually
 * holds.
 */
package media.ake.showfun.main.person.viewmodel

import app.core.data.remote.api.ApiService
import com.bravovio.request.safeApiCall
import core.network.request.ApiProvider
import network.UploadResult as Result
import java.io.File
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import media.ake.showfun.main.person.model.ModifyUserInfoResult
import media.ake.showfun.main.person.model.UploadUserImageResult
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

class ModifyUserInfoRepository {
    /**
     * One ApiService instance is created per repository and shared by all of its calls.
     */
    private val api: ApiService = ApiProvider.getInstance().create(ApiService::class.java)

    suspend fun apiUploadUserImage(headImage: File): Result<UploadUserImageResult> {
        // The body reads the file when the request is written, not here, so the file must still
        // exist until the upload runs.
        val requestBody = headImage.asRequestBody("image/jpeg".toMediaTypeOrNull())
        // The file name is URL-encoded before it is sent as the part's file name
        val encode = withContext(Dispatchers.IO) {
            URLEncoder.encode(headImage.name, "UTF-8")
        }
        // The part goes under the form field "image", and its file name is the encoded one, e.g.
        // "my photo.jpg" is sent as "my+photo.jpg".
        val part = MultipartBody.Part.createFormData("image", encode, requestBody)
        val uploadUserImageResult = api.uploadUserImage(part)
        return Result.Success(uploadUserImageResult)
    }

    suspend fun apiModifyUserInfo(
        nickname: String?,
        imageUrl: String?,
        gender: Int?,
        birthday: String?,
        intro: String?
    ): Result<ModifyUserInfoResult> {
        // Each field is passed through unchanged, nulls included.
        val modifyUserInfoResult = api.modifyUserInfo(nickname, imageUrl, gender, birthday, intro)
        return Result.Success(modifyUserInfoResult)
    }

    suspend fun modifyUserInfo(
        nickname: String?,
        imageUrl: String?,
        gender: Int?,
        birthday: String?,
        intro: String?
    ): Result<ModifyUserInfoResult> {
        return safeApiCall(
            { apiModifyUserInfo(nickname, imageUrl, gender, birthday, intro) },
            "modifyHeadImage error"
        )
    }

    suspend fun uploadUserImage(headImage: File): Result<UploadUserImageResult> {
        return safeApiCall(
            { apiUploadUserImage(headImage) },
            "modifyHeadImage error"
        )
    }
}
