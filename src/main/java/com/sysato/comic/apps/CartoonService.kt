package com.sysato.comic.apps

import com.sysato.comic.model.PlayListResult
import app.http.GET
import app.http.Part
import app.http.ServiceUrl
import app.network3.HttpClientManager

@ServiceUrl(url = "https://api.example/api/")
interface CartoonService {

    companion object {
        fun createService4() : CartoonService {
            return HttpClientManager.getInstance().createService(CartoonService::class.java)
        }
    }

    @GET("cartoons/detailInfo")
    suspend fun getDetailInfoList(
        @Part("id") id: String,
        @Part("page") page: Int,
        @Part("page_size") size: Int = 5,
    ) : PlayListResult
}
