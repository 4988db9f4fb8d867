/*
 * Loads ranking data: a ranking's cartoons as a further page marked with setGetMore or as a
 * refresh marked with setRefresh, and the ranking index for a type. Each request is dispatched
 * asynchronously with its own RequestCodes value and no bundle.
 */
package app.api2;

import com.sysato.comic.models.rank.RankCartoonResult;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.WebTasks;

import callback.ResponseCallback;
import api.ApiUrls;
import api.RequestCodes;
import app.refresh.RefreshResponse;

public abstract class RankApi {
    public static void loadRankMore(int rankId, ResponseCallback callback) {
        // loadRankMore and loadRankRefresh hit the same URL with the same id; only the flag set on
        // the request and the code, RANK_MORE or RANK_REFRESH, differ.
        HttpRequest request = HttpRequest.get(ApiUrls.getRankingCartoonsByIdUrl())
            .addQuery("id", rankId)
            .setGetMore(true);
        WebTasks.fetchAsyncWithFlags(request, RankCartoonResult.class, callback, RequestCodes.RANK_MORE, null);
    }

    public static void loadRankRefresh(int rankId, ResponseCallback callback) {
        HttpRequest request = HttpRequest.get(ApiUrls.getRankingCartoonsByIdUrl())
            .addQuery("id", rankId)
            .setRefresh(true);
        WebTasks.fetchAsyncWithFlags(request, RankCartoonResult.class, callback, RequestCodes.RANK_REFRESH, null);
    }

    public static void loadRankTypes(int type, ResponseCallback callback) {
        HttpRequest request = HttpRequest.get(ApiUrls.getRankingIndexUrl()).addQuery("type", type);
        WebTasks.fetchAsyncWithFlags(request, RefreshResponse.class, callback, RequestCodes.RANKING_INDEX, null);
    }
}
