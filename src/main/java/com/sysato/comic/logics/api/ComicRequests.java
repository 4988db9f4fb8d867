package com.sysato.comic.logics.api;

import android.os.Bundle;

import com.bravovio.web.HttpRequest;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebResponse;
import com.bravovio.web.WebTasks;
import com.sysato.comic.constants.ComicRequestCodes;
import com.sysato.comic.models.SearchResult;

import java.util.List;

import api.RequestCodes;

/**
 * The old search pages' requests: the works found by a kind of search ("tag": one tag's works) for
 * an id or a word, a page of 20 at a time; the answer carries the id back under "id".
 */
public final class ComicRequests {
    private ComicRequests() {
    }

    public static void requestSearch(String type, int id, String keyword, ResponseCallback callback) {
        requestSearchPage(type, id, keyword, 0, callback);
    }

    public static void requestSearchPage(String type, int id, String keyword, int pageNumber, ResponseCallback callback) {
        HttpRequest request = HttpRequest.get(RequestCodes.getApiBaseUrl() + "search/searchById")
                .addQuery("search_type", type).addQuery("id", id).addQuery("page", pageNumber).setRefresh(true);
        if (keyword != null) {
            request.addQuery("text", keyword);
        }
        Bundle params = new Bundle(1);
        params.putInt("id", id);
        // WebTasks hands a paged class's answer on as the list of its rows; the pages get it as a SearchResult again.
        ResponseCallback page = response -> callback.onResponse(new WebResponse(response.code, response.extras,
                response.hasMore, response.totalCount, response.extraData, pageOf(response)));
        WebTasks.fetchWithCallbackFlags(request, SearchResult.class, page, ComicRequestCodes.SEARCH_RESULT, params);
    }

    private static SearchResult pageOf(WebResponse response) {
        if (!(response.result instanceof List)) {
            return null;
        }
        SearchResult page = new SearchResult();
        page.data = ((List<?>) response.result).toArray(new SearchResult.SearchItemResult[0]);
        page.mTotalCount = response.totalCount;
        return page;
    }
}
