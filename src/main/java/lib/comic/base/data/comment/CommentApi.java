/*
 * Fetches page 0 of a work's comments from the comment endpoint. The response is parsed as
 * ApiCommentsList and handed to the callback under COMMENT_LIST_REQUEST, with a Bundle of the work
 * id and page carried along with the request.
 */
package lib.comic.base.data.comment;

import android.os.Bundle;

import com.bravovio.web.HttpRequest;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebTasks;
import com.sysato.comic.models.ApiCommentsList;

import api.ApiUrls;
import api.RequestCodes;

/**
 * A work's comment list, the first page, answered with its detail_id and request_page 0.
 */
public abstract class CommentApi {

    public static void getComments(int detailId, ResponseCallback callback) {
        HttpRequest request = HttpRequest.get(ApiUrls.getDetailCommentsUrl())
                .addQuery("id", detailId)
                .addQuery("page", 0)
                .setRefresh(true)
                .setSupportHttps(true);
        // Sized for its two entries.
        Bundle params = new Bundle(2);
        params.putInt("detail_id", detailId);
        params.putInt("request_page", 0);
        WebTasks.fetchWithCallbackFlags(request, ApiCommentsList.class, callback, RequestCodes.COMMENT_LIST_REQUEST, params);
    }
}
