package app.comic

import app.result.ApiResponse as ApiResult2
import app.network3.RequestWrapper
import media.service.CartoonLikeService
import java.io.IOException

class ComicRepository(private val service:CartoonLikeService) {

    private suspend fun postRequest(s:String):ApiResult2{
        val response=service.likeCartoon(s)
        // A non-success response becomes UploadFailure, with its message carried in an
        // IOException.
        return if (response.isSuccess()){
            ApiResult2.Success(response)
        } else ApiResult2.Failure(IOException(response.message))
    }

    suspend fun safeRequest(s: String):ApiResult2{
        return RequestWrapper.execute(requestFun = {
            postRequest(s)
        }, "")
    }
}
