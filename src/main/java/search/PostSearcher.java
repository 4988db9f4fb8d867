package search;

import android.os.Bundle;

import com.bravovio.web.HttpRequest;
import com.bravovio.web.WebTasks;
import com.sysato.comic.models.search.SearchPostResult;

import api.RequestCodes;
import callback.ResponseCallback;

/**
 * Searches the community's posts for a word, page by page. The callback gets a ListResult of the
 * page's posts (serviceCode SEARCH_POST, the word under "text" in its params, flagged while more
 * pages follow) or a ServiceError with code SEARCH_POST.
 */
public final class PostSearcher {
    private PostSearcher() {
    }

    public static void searchPosts(ResponseCallback callback, String keyword, int page) {
        HttpRequest request = HttpRequest.get(RequestCodes.getApiBaseUrl() + "forum/searchPosts")
                .addQuery("text", keyword)
                .addQuery("page", page)
                .setRefresh(true);
        Bundle params = new Bundle();
        params.putString("text", keyword);
        WebTasks.fetchAsyncWithFlags(request, SearchPostResult.class, callback, RequestCodes.SEARCH_POST, params);
    }
}
