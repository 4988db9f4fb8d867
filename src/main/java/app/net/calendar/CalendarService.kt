/*
 * A Retrofit interface for the calender/list endpoint under the @ServiceUrl base URL, with
 * create() building it through HttpClientManager. fetchCalendar suspends, so it must run in a
 * coroutine, and its four Ints become query parameters.
 */
package app.net.calendar

import retrofit2.http.GET
import retrofit2.http.Query
import app.http.ServiceUrl
import app.network3.HttpClientManager
import com.sysato.comic.apps.fragments.home.dayupdatelist.model.ApiCalenderListResult

@ServiceUrl(url = "https://api.example/api/")
interface CalendarService {
    companion object {
        fun create(): CalendarService =
            HttpClientManager.getInstance()
                .createService(CalendarService::class.java) as CalendarService
    }

    @GET("calender/list")
    suspend fun fetchCalendar(
        @Query("type") type: Int,
        @Query("day") day: Int,
        @Query("page") page: Int,
        @Query("sex_tag") sexTag: Int
    ): ApiCalenderListResult
}
