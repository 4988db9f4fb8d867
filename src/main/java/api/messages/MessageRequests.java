/*
 * Fetches message lists asynchronously and hands the parsed OtherMessageResult to the caller's
 * ResponseCallback. Each method builds an HttpRequest with the access token from AppConfig and
 * passes it to WebTasks.fetchAsyncWithFlags. Refresh and load-more variants differ only in whether
 * the refresh or the get-more flag is set on the request. The untyped pair calls the
 * income/expenses pull URL under RequestCodes.OTHER_MESSAGES. The typed pair calls the feeds pull
 * URL with extra type and id query values under RequestCodes.OTHER_MESSAGES_BY_TYPE, so a shared
 * callback can tell the two streams apart by request code.
 */
package api.messages;

import api.ApiUrls;
import api.RequestCodes;
import app.auth.AppConfig;
import callback.ResponseCallback;
import com.sysato.comic.models.OtherMessageResult;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.WebTasks;

/**
 * 消息模块网络请求任务
 */
public abstract class MessageRequests {
    /**
     * The token is read from the static AppConfig field on each call, so a token replaced later is
     * used by the next request.
     */
    public static void refreshMessages(ResponseCallback callback) {
        WebTasks.fetchAsyncWithFlags(
                HttpRequest.create(ApiUrls.getIncomeExpensesPullUrl()).addQuery("access_token", AppConfig.accessToken).setRefresh(true).setSupportHttps(true),
                OtherMessageResult.class,
                callback,
                RequestCodes.OTHER_MESSAGES,
                null
        );
    }

    public static void loadMoreMessages(ResponseCallback callback) {
        WebTasks.fetchAsyncWithFlags(
                HttpRequest.create(ApiUrls.getIncomeExpensesPullUrl()).addQuery("access_token", AppConfig.accessToken).setGetMore(true).setSupportHttps(true),
                OtherMessageResult.class,
                callback,
                RequestCodes.OTHER_MESSAGES,
                null
        );
    }

    public static void loadMoreMessagesByType(ResponseCallback callback, int type, int id) {
        WebTasks.fetchAsyncWithFlags(
                HttpRequest.create(ApiUrls.getFeedsPullUrl()).addQuery("access_token", AppConfig.accessToken).addQuery("type", type).addQuery("id", id).setGetMore(true).setSupportHttps(true),
                OtherMessageResult.class,
                callback,
                RequestCodes.OTHER_MESSAGES_BY_TYPE,
                null
        );
    }

    public static void refreshMessagesByType(ResponseCallback callback, int type, int id) {
        WebTasks.fetchAsyncWithFlags(
                HttpRequest.create(ApiUrls.getFeedsPullUrl()).addQuery("access_token", AppConfig.accessToken).addQuery("type", type).addQuery("id", id).setRefresh(true).setSupportHttps(true),
                OtherMessageResult.class,
                callback,
                RequestCodes.OTHER_MESSAGES_BY_TYPE,
                null
        );
    }
}
