/*
 * Builds two endpoint URLs from the API base URL and posts to them: compressed tracking data sent
 * without a callback, and a watch-data report whose result reaches the caller's callback under the
 * watch-data request code.
 */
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
    public static String getTrackUrl() {
        // The relative path is joined with no separator added, so the base URL must supply any
        // trailing slash.
        return RequestCodes.getApiBaseUrl() + "track/index";
    }

    public static void sendTrackData(String payload) {
        WebTasks.fetchAsync(HttpRequest.post(getTrackUrl()).setBody(DeflateUtils.compress(payload)), SimpleResult.class, null);
    }

    public static String getWatchDataUrl() {
        return RequestCodes.getApiBaseUrl() + "cartooncontent/upWatchData";
    }

    /**
     * Watch the parameter order: originId comes first, while the query adds cartoon_id first.
     */
    public static void reportWatchData(Context context, int originId, int cartoonId, String linkUrl, int subId, ResponseCallback responseCallback) {
        HttpRequest request = HttpRequest.post(getWatchDataUrl());
        request.addQuery("cartoon_id", cartoonId);
        request.addQuery("origin_id", originId);
        request.addQuery("link_url", linkUrl);
        request.addQuery("sub_id", subId);
        // The VIP flag is read from user preferences on each call, so a change in status shows up
        // from the next report on.
        request.addQuery("vip", UserPrefs.getIsVip(context));
        WebTasks.fetchWithCallbackFlags(request.setSupportHttps(true), SimpleResult.class, responseCallback, RequestCodes.REQUEST_WATCH_DATA, null);
    }
}
