package app.track2;

import android.content.Context;

import api.RequestCodes;

import app.home.model.SimpleResult;
import app.storage.DeflateUtils;
import app.user.UserPrefs;

import com.bravovio.web.HttpRequest;
import com.bravovio.web.WebTasks;
import com.bravovio.web.ResponseCallback;

public abstract class WatchTrackApi {
    /**
     * Rebuilt on each call, so a changed API base URL applies to the next request.
     */
    public static String getTrackUrl() {
        return RequestCodes.getApiBaseUrl() + "track/index";
    }

    public static void sendTrackData(String str) {
        WebTasks.fetchAsync(HttpRequest.post(getTrackUrl()).setBody(DeflateUtils.compress(str)), SimpleResult.class, null);
    }

    public static String getWatchDataUrl() {
        return RequestCodes.getApiBaseUrl() + "cartooncontent/upWatchData";
    }

    /**
     * Watch the parameter order: i is sent as origin_id and i2 as cartoon_id.
     */
    public static void reportWatchData(Context context, int i, int i2, String str, int i3, ResponseCallback responseCallback) {
        HttpRequest request = HttpRequest.post(getWatchDataUrl());
        request.addQuery("cartoon_id", i2);
        request.addQuery("origin_id", i);
        request.addQuery("link_url", str);
        request.addQuery("sub_id", i3);
        // VIP status is read at call time, not cached.
        request.addQuery("vip", UserPrefs.getIsVip(context));
        WebTasks.fetchWithCallbackFlags(request.setSupportHttps(true), SimpleResult.class, responseCallback, RequestCodes.REQUEST_WATCH_DATA, null);
    }
}
