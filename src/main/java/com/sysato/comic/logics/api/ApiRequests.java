package com.sysato.comic.logics.api;

import com.bravovio.web.HttpRequest;
import com.bravovio.web.RequestResult;
import com.bravovio.web.WebTasks;
import com.sysato.comic.constants.ErrorCode2;
import com.sysato.comic.models.ApiMissionToDoCount;
import com.sysato.comic.models.ApiMyCenterResult;
import com.sysato.comic.models.PurchaseRecordResult;

import api.RequestCodes;
import callback.ResponseCallback;

/**
 * Requests of the old wallet pages; their answers reach the pages' @Subscribe methods through the callback.
 */
public final class ApiRequests {
    private ApiRequests() {
    }

    /** The first page of the reader's purchase records: a ListResult of PurchaseRecords (flagged while more pages wait). */
    public static void requestPurchaseRecords(ResponseCallback callback) {
        HttpRequest request = HttpRequest.get(RequestCodes.getApiBaseUrl() + "buy/purchaseRecords").setRefresh(true);
        WebTasks.fetchAsyncWithFlags(request, PurchaseRecordResult.class, callback, ErrorCode2.REQUEST_PURCHASE_RECORD, null);
    }

    /** The next page, answered with every record gathered so far. */
    public static void requestMorePurchaseRecords(ResponseCallback callback) {
        HttpRequest request = HttpRequest.get(RequestCodes.getApiBaseUrl() + "buy/purchaseRecords").setGetMore(true);
        WebTasks.fetchAsyncWithFlags(request, PurchaseRecordResult.class, callback, ErrorCode2.REQUEST_PURCHASE_RECORD, null);
    }

    /** Whether the reader may pay now (the old "Me" page asks on opening); the page tells a refusal. */
    public static void requestPaymentState(com.bravovio.web.ResponseCallback callback) {
        HttpRequest request = HttpRequest.get(RequestCodes.getApiBaseUrl() + "buy/paymentState").setRefresh(true);
        WebTasks.fetchWithCallbackFlags(request, RequestResult.class, callback, ErrorCode2.REQUEST_PAYMENT_STATE, null);
    }

    /** The "my centre" rows the old "Me" page lists under its own. */
    public static void requestMyCenter(com.bravovio.web.ResponseCallback callback) {
        HttpRequest request = HttpRequest.get(RequestCodes.getApiBaseUrl() + "users/myCenterItems").setRefresh(true);
        WebTasks.fetchWithCallbackFlags(request, ApiMyCenterResult.class, callback, ErrorCode2.REQUEST_MY_CENTER, null);
    }

    /** How many missions the reader has left. */
    public static void requestMissionToDoCount(com.bravovio.web.ResponseCallback callback) {
        HttpRequest request = HttpRequest.get(RequestCodes.getApiBaseUrl() + "mission/toDoCount").setRefresh(true);
        WebTasks.fetchWithCallbackFlags(request, ApiMissionToDoCount.class, callback, ErrorCode2.REQUEST_MISSION_TODO_COUNT, null);
    }
}
