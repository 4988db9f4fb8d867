package com.sysato.comic.logics.api;

import android.os.Bundle;

import com.bravovio.web.HttpRequest;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebTasks;
import com.sysato.comic.models.FeedBackResult;
import com.sysato.comic.models.PostResult;

import api.RequestCodes;

/**
 * Requests of the reader's pages about works.
 */
public final class BookApi {
    private BookApi() {
    }

    /**
     * Sends the reader's feedback of the given type; the answer (a PostResult) comes to the callback
     * under FEED_BACK_POST with the type and message in its params.
     */
    public static void postFeedBack(int type, String message, ResponseCallback callback) {
        HttpRequest request = HttpRequest.post(RequestCodes.getApiBaseUrl() + "feedback/postFeedback");
        request.addQuery("type", type);
        request.addQuery("message", message);
        Bundle params = new Bundle();
        params.putInt("type", type);
        params.putString("message", message);
        WebTasks.fetchWithCallbackFlags(request.addSignQuery(), PostResult.class, callback, RequestCodes.FEED_BACK_POST, params);
    }

    /**
     * The reader's sent feedback, a page at a time: page 0 starts again from the first page, any
     * other the next one. The answer (the gathered FeedBackItems) comes under FEED_BACK_LIST.
     */
    public static void requestFeedBackList(int page, ResponseCallback callback) {
        HttpRequest request = HttpRequest.create(RequestCodes.getApiBaseUrl() + "feedback/getFeedbacks");
        request.setRefresh(page == 0).setGetMore(page != 0);
        WebTasks.fetchWithCallbackFlags(request, FeedBackResult.class, callback, RequestCodes.FEED_BACK_LIST, new Bundle());
    }
}
