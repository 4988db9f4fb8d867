/*
 * Builds HTTP requests against ApiUrls endpoints and hands each one to WebTasks. Each request goes
 * with the result class to parse, the caller's callback and a RequestCodes value that tags the
 * request. Each method returns at once, and results arrive only through the callback. Every
 * request is marked for HTTPS, and every method except fetchNotice also calls setRefresh(true).
 */
package api.reading;

import api.ApiUrls;
import api.RequestCodes;

import app.home.model.ListResult;
import app.home.model.NoticeListResult;
import app.home.model.SimpleResult;

import callback.ResponseCallback;

import com.bravovio.web.HttpRequest;
import com.bravovio.web.WebTasks;

public final class ReadingApi {

    public static final ReadingApi instance = new ReadingApi();

    private ReadingApi() {
        // cannot be instantiated
    }

    /**
     * Sends a POST to the URL from getDeleteInformationUrl with both type and id as query
     * parameters, and the reply is parsed as SimpleResult.
     */
    public static final void fetchItemDetail(int type, int id,
                                        ResponseCallback callback) {
        WebTasks.fetchAsyncWithFlags(
                HttpRequest.post(ApiUrls.getDeleteInformationUrl())
                        .addQuery("type", type)
                        .addQuery("id", id)
                        .setRefresh(true).setSupportHttps(true),
                SimpleResult.class, callback,
                RequestCodes.DELETE_INFORMATION, null);
    }

    public static final void fetchItem(int id,
                                       ResponseCallback callback) {
        WebTasks.fetchAsyncWithFlags(
                HttpRequest.get(ApiUrls.getInformationUrl())
                        .addQuery("id", id)
                        .setRefresh(true).setSupportHttps(true),
                ListResult.class, callback,
                RequestCodes.INFORMATION, null);
    }

    public static final void fetchItemIfValid(int id,
                                       com.bravovio.web.ResponseCallback callback) {
        // An id of -1 returns without sending anything, so the callback is never invoked in that
        // case. Any other id, including other negative values, is sent.
        if (id == -1) {
            // invalid item id
            return;
        }
        WebTasks.fetchWithCallbackFlags(
                HttpRequest.get(ApiUrls.getInformationUrl())
                        .addQuery("id", id)
                        .setRefresh(true).setSupportHttps(true),
                ListResult.class, callback,
                RequestCodes.INFORMATION, null);
    }

    public static final void fetchNotice(int nId,
                                         com.bravovio.web.ResponseCallback callback) {
        WebTasks.fetchWithCallbackFlags(
                HttpRequest.get(ApiUrls.getNoticeUrl())
                        .addQuery("notice_id", nId)
                        .setSupportHttps(true),
                NoticeListResult.class, callback,
                RequestCodes.NOTICE, null);
    }
}
