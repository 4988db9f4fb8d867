/*
 * Sends a GET with type, sex_tag and from to the others-like URL and hands it to
 * WebTasks.fetchAsync, parsed as BannerResult2, with no request code or bundle.
 */
package app.api2;

import app.home.model.BannerResult2;

import com.bravovio.web.HttpRequest;
import com.bravovio.web.WebTasks;

import callback.ResponseCallback;
import api.ApiUrls;

public abstract class TagListApi {
    public static void loadTags(int type, int sexTag, ResponseCallback callback, String from) {
        HttpRequest request = HttpRequest.get(ApiUrls.getOthersLikeUrl())
            .addQuery("type", type)
            .addQuery("sex_tag", sexTag)
            .addQuery("from", from);
        WebTasks.fetchAsync(request, BannerResult2.class, callback);
    }
}
