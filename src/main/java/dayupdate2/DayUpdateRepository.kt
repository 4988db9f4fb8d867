package dayupdate2

import app.net.calendar.CalendarService
import app.result.ApiResponse
import app.result.SafeCall
import com.sysato.comic.apps.fragments.home.dayupdatelist.model.ApiCalenderListResult

/**
 * Wraps the calendar call. loadResult only builds Success, and any failure handling is left to
 * SafeCall.call along with its error message.
 */
class DayUpdateRepository(private val apiService: CalendarService) {
    
    private suspend fun loadResult(
        contentType: Int,
        day: Int,
        page: Int,
        gender: Int
    ): ApiResponse<ApiCalenderListResult> {
        val result = apiService.fetchCalendar(contentType, day, page, gender)
        return ApiResponse.Success(result)
    }
    
    suspend fun fetchResult(
        contentType: Int,
        day: Int,
        page: Int,
        gender: Int
    ): ApiResponse<ApiCalenderListResult> {
        return SafeCall.call({
            loadResult(contentType, day, page, gender)
        }, "error in getApiCalenderListResult")
    }
}
