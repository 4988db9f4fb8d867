package app.net.calendar

import app.http.GET
import app.http.Part
import app.http.ServiceUrl
import app.network3.HttpClientManager
import com.sysato.comic.apps.fragments.home.dayupdatelist.model.ApiCalenderListResult

@ServiceUrl(url = "https://api.example/api/")
interface CalendarService {
    /**
     * Builds a new service proxy on each call through the HttpClientManager instance.
     */
    companion object {
        fun create(): CalendarService =
            HttpClientManager.getInstance()
                .createService(CalendarService::class.java)
    }

    @GET("calender/list")
    suspend fun fetchCalendar(
        @Part("type") type: Int,
        @Part("day") day: Int,
        @Part("page") page: Int,
        @Part("sex_tag") sexTag: Int
    ): ApiCalenderListResult
}
