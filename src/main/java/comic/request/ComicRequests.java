/*
 * Static helpers that build HTTPS requests against ApiUrls endpoints and hand them to WebTasks
 * with a result class, a request code and a one-entry Bundle. The Bundle carries the id the
 * request was made for, so the callback can tell responses apart. Detail and like requests go
 * through fetchAsyncWithFlags; the comment page request goes through fetchWithCallbackFlags with a
 * web-layer callback.
 */
package comic.request;

import android.os.Bundle;

import api.ApiUrls;
import api.RequestCodes;

import app.home.model.EpisodeCommentResult;
import app.home.model.SimpleResult;

import callback.ResponseCallback;

import com.sysato.comic.models.ComicDetailResult;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.WebTasks;

public abstract class ComicRequests {
    public static void requestDetail(int id, boolean refresh, int requestCode, ResponseCallback responseCallback) {
        // Asks for the detail with split set to 1; refresh only marks the request, and false
        // leaves its default.
        HttpRequest request = HttpRequest.get(ApiUrls.getDetailUrl()).addQuery("id", id).addQuery("split", 1).setSupportHttps(true);
        if (refresh) {
            request.setRefresh(true);
        }
        Bundle bundle = new Bundle(1);
        bundle.putInt("detail_id", id);
        // The caller picks the request code here, while the other two helpers use fixed codes from
        // RequestCodes.
        WebTasks.fetchAsyncWithFlags(request, ComicDetailResult.class, responseCallback, requestCode, bundle);
    }

    public static void requestPage(String order, int episodeId, int pageNumber, com.bravovio.web.ResponseCallback responseListener) {
        // Page is always sent as 0; the page to fetch is carried by page_number.
        HttpRequest request = HttpRequest.get(ApiUrls.getCommentByEpisodeUrl()).addQuery("episode_id", episodeId).addQuery("order", order).addQuery("page_number", pageNumber).addQuery("page", 0).setSupportHttps(true);
        Bundle bundle = new Bundle(1);
        // The episode id is stored under the key "detail_id", the same key requestDetail uses.
        bundle.putInt("detail_id", episodeId);
        WebTasks.fetchWithCallbackFlags(request, EpisodeCommentResult.class, responseListener, RequestCodes.EPISODE_COMMENTS, bundle);
    }

    public static void requestEpisode(int episodeId, ResponseCallback responseCallback) {
        // A POST to the like URL with the episode id sent as a query parameter, not a body.
        HttpRequest request = HttpRequest.post(ApiUrls.getLikeUrl()).addQuery("episode_id", episodeId).setSupportHttps(true);
        Bundle bundle = new Bundle(1);
        bundle.putInt("episode_id", episodeId);
        WebTasks.fetchAsyncWithFlags(request, SimpleResult.class, responseCallback, RequestCodes.EPISODE_LIKE, bundle);
    }
}
