package app.net.calendar;

import android.content.Context;
import android.os.Bundle;

import com.bravovio.web.HttpRequest;
import com.bravovio.web.RequestResult;
import com.bravovio.web.WebTasks;

import api.ApiUrls;
import api.RequestCodes;
import app.home.model.HomeListResult;
import app.home.model.HomePosterListResult;
import app.home.model.OrderListResult;
import callback.ResponseCallback;

/**
 * Requests of the home recommend page: its posters and menu, its sections, and the next works of
 * one section. Each answer reaches the callback with the request's id in its params; the fetches
 * also return the answer already cached for the same request, or null.
 */
public final class CalendarRequests {

    private CalendarRequests() {
    }

    public static HomePosterListResult fetchHomePoster(Context context, ResponseCallback callback, int typeId, int gender) {
        HttpRequest request = HttpRequest.get(ApiUrls.getPosterListUrl())
                .addQuery("category_id", typeId)
                .addQuery("sex_tag", gender)
                .setSupportHttps(true);
        return (HomePosterListResult) fetch(request, HomePosterListResult.class, callback, RequestCodes.posterRequestCode, typeId);
    }

    public static HomeListResult fetchHomeRecommend(Context context, ResponseCallback callback, int typeId, int gender) {
        HttpRequest request = HttpRequest.get(ApiUrls.getNewListUrl())
                .addQuery("category_id", typeId)
                .addQuery("sex_tag", gender)
                .setSupportHttps(true);
        return (HomeListResult) fetch(request, HomeListResult.class, callback, RequestCodes.recommendRequestCode, typeId);
    }

    public static void openCategory(ResponseCallback callback, int categoryId, int page, int gender) {
        HttpRequest request = HttpRequest.get(ApiUrls.getIndexCategoryChangeUrl())
                .addQuery("category_id", categoryId)
                .addQuery("page", page)
                .addQuery("sex_tag", gender)
                .setRefresh(true)
                .setSupportHttps(true);
        fetch(request, OrderListResult.class, callback, RequestCodes.errorToastCode, categoryId);
    }

    private static Object fetch(HttpRequest request, Class targetClass, ResponseCallback callback, int requestCode, int id) {
        Object cached = WebTasks.getCached(request, targetClass);
        Bundle params = new Bundle();
        params.putInt("id", id);
        WebTasks.fetchAsyncWithFlags(request, targetClass, callback, requestCode, params);
        // Stored data of another request carries no params; only this request's own answer is used.
        if (cached instanceof RequestResult && ((RequestResult) cached).params != null
                && ((RequestResult) cached).params.getInt("id", -1) == id) {
            return cached;
        }
        return null;
    }
}
