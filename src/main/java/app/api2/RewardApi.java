/*
 * Builds two asynchronous requests that each carry a bundle: a GET of RiceRankResponse data for a
 * cartoon and type, and a signed POST that sends a rice amount for a cartoon and parses
 * SpendCurrencyResult.
 */
package app.api2;

import android.content.Context;
import android.os.Bundle;

import com.bravovio.web.HttpRequest;
import com.bravovio.web.WebTasks;

import app.account2.UserSession;
import app.home.model.SpendCurrencyResult;
import callback.ResponseCallback;
import api.ApiUrls;
import api.RequestCodes;
import app.rank2.RiceRankResponse;

public abstract class RewardApi {
    public static void loadCartoonTypeInfo(int cartoonId, int type, ResponseCallback callback) {
        HttpRequest request = HttpRequest.get(ApiUrls.getSortByTypeUrl())
            .addQuery("cartoon_id", cartoonId)
            .addQuery("type", type);
        // Both ids are copied into the bundle under the same keys used in the query.
        Bundle bundle = new Bundle(2);
        bundle.putInt("cartoon_id", cartoonId);
        bundle.putInt("type", type);
        WebTasks.fetchAsyncWithFlags(request, RiceRankResponse.class, callback, RequestCodes.SORT_BY_TYPE, bundle);
    }

    public static void sendReward(Context context, int cartoonId, int rice, ResponseCallback callback) {
        // The access token is read from the UserSession singleton at call time, and addSignQuery
        // is called only after access_token, id and rice have been added.
        HttpRequest request = HttpRequest.post(ApiUrls.getRewardCartoonUrl())
            .addQuery("access_token", UserSession.getInstance().accessToken)
            .addQuery("id", cartoonId)
            .addQuery("rice", rice)
            .addSignQuery()
            .setSupportHttps(true);
        Bundle args = new Bundle(1);
        // The amount is kept in the bundle under the upper-case key REWARD_COUNT, unlike the
        // lower-case keys used elsewhere.
        args.putInt("REWARD_COUNT", rice);
        WebTasks.fetchAsyncWithFlags(request, SpendCurrencyResult.class, callback, RequestCodes.REWARD, args);
    }
}
