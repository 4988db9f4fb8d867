/*
 * Fetches a play list page through CartoonService and turns the reply into a Success or a Failure.
 * loadPlayList runs that fetch inside RequestWrapper.execute with an error label.
 */
package com.sysato.comic.apps

import com.sysato.comic.model.PlayListResult
import app.result.ApiResponse as ApiResult2
import app.network3.RequestWrapper
import java.io.IOException

class PlayListRepository(
    private val service: CartoonService
) {
    private suspend fun fetchPlayList(id: String, page: Int) : ApiResult2<PlayListResult> {
        val result = service.getDetailInfoList(id = id, page = page)
        // A reply whose isSuccess is false becomes a Failure with an IOException, and the reply
        // itself is dropped.
        return if(result.isSuccess) {
            ApiResult2.Success(result)
        }else{
            ApiResult2.Failure(IOException("get play list error"))
        }
    }

    suspend fun loadPlayList(id: String, page: Int): ApiResult2<PlayListResult> {
        return RequestWrapper.execute({ fetchPlayList(id, page) },  "apiGetPlayList error")
    }

}
