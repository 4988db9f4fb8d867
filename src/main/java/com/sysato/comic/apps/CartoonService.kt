/*
 * Declares a Retrofit service whose one suspend call fetches a page of detail info for an id, plus
 * a factory that builds the service through the shared HttpClientManager.
 */
package com.sysato.comic.apps

import com.sysato.comic.model.PlayListResult
import app.http.ServiceUrl
import app.network3.HttpClientManager
import retrofit2.http.GET
import retrofit2.http.Query

@ServiceUrl(url = "https://api.example/api/")
interface CartoonService {

    companion object {
        fun createService4() : CartoonService {
            return HttpClientManager.getInstance().createService(CartoonService::class.java)
        }
    }

    @GET("cartoons/detailInfo")
    suspend fun getDetailInfoList(
        @Query("id") id: String,
        @Query("page") page: Int,
        @Query("page_size") size: Int = 5,
    ) : PlayListResult
}
