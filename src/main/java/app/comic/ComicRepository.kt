/*
 * Sends a like for one episode through CartoonLikeService and returns it as an ApiResponse;
 * safeRequest routes postRequest through RequestWrapper.execute.
 */
package app.comic

import app.result.ApiResponse as ApiResult2
import app.network3.RequestWrapper
import media.service.CartoonLikeService
import java.io.IOException
import media.ake.base.player.model.ApiPostResult

class ComicRepository(private val service:CartoonLikeService) {

    private suspend fun postRequest(episodeId:String):ApiResult2<ApiPostResult>{
        val response=service.likeCartoon(episodeId)
        // A reply whose isSuccess is false becomes a Failure carrying an IOException with the
        // reply's message.
        return if (response.isSuccess){
            ApiResult2.Success(response)
        } else ApiResult2.Failure(IOException(response.message))
    }

    suspend fun safeRequest(episodeId: String):ApiResult2<ApiPostResult>{
        return RequestWrapper.execute({
            postRequest(episodeId)
        }, "")
    }
}
