package app.net.calendar;

import com.bravovio.web.HttpRequest;
import com.bravovio.web.WebTasks;

import api.ApiUrls;
import app.home.model.CalendarListResult;
import callback.ResponseCallback;

/**
 * The day update list: one page of the titles of one content type updated on one weekday. The
 * answer, or the ServiceError of a failed request with the given request code, reaches the
 * callback.
 */
public final class CalendarRequest {

    private CalendarRequest() {
    }

    public static void requestCalendar(int type, int day, int page, int gender, ResponseCallback callback, int requestCode) {
        HttpRequest request = HttpRequest.get(ApiUrls.getCalendarListUrl())
                .addQuery("type", type)
                .addQuery("day", day)
                .addQuery("page", page)
                .addQuery("sex_tag", gender)
                .setRefresh(page == 0)
                .setSupportHttps(true);
        WebTasks.fetchAsyncWithFlags(request, CalendarListResult.class, callback, requestCode, null);
    }
}
