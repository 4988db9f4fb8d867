/*
 * Sends two kinds of requests: a signed GET asking for feedback on one item, whose result goes to
 * the caller's callback under the feedback request code, and a POST of tracking text whose result
 * is discarded.
 */
package app.feedback;

import api.ApiUrls;
import api.RequestCodes;

import app.comic.util2.Logger;
import app.home.model.SimpleResult;
import app.storage.DeflateUtils;

import com.sysato.comic.models.FeedBackResult;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.WebTasks;
import com.bravovio.web.ResponseCallback;

public abstract class FeedBackApi {
    private static final String tag = Logger.buildTag("HttpService");

    public static void requestFeedBack(int id, ResponseCallback responseCallback) {
        HttpRequest request = HttpRequest.get(ApiUrls.getFeedbackUrl());
        request.addQuery("id", id);
        WebTasks.fetchWithCallbackFlags(request.addSignQuery().setRefresh(true).setSupportHttps(true), FeedBackResult.class, responseCallback, RequestCodes.REQUEST_FEEDBACK, null);
    }

    public static void sendTrackData(String trackData) {
        HttpRequest request = HttpRequest.post("https://push.example/api/track/index");
        // The body is the deflate-compressed bytes of the text, not the raw string.
        request.setBody(DeflateUtils.compress(trackData));
        WebTasks.fetchWithCallback(request, SimpleResult.class, null);
    }
}
