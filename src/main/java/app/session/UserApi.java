package app.session;

import app.home.model.ConfigResult;

import com.bravovio.web.HttpRequest;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebTasks;

import config.ComicConfig;
import api.ApiUrls;

public abstract class UserApi {
    public static void loadUserInfoRefresh(ResponseCallback callback) {
        // The result is parsed as ConfigResult, not ComicConfig, even though the other methods
        // here use ComicConfig.
        HttpRequest request = HttpRequest.get(ApiUrls.getConfigIndexUrl()).setRefresh(true);
        WebTasks.fetchWithCallback(request, ConfigResult.class, callback);
    }

    /**
     * Reads the stored ComicConfig instead of sending a request.
     */
    public static ComicConfig getUserInfoSync() {
        return (ComicConfig)WebTasks.loadStored(ComicConfig.class, false);
    }

    public static void loadUserInfo(ResponseCallback callback) {
        HttpRequest request = HttpRequest.get(ApiUrls.getConfigurationUrl()).setSupportHttps(true);
        WebTasks.fetchWithCallback(request, ComicConfig.class, callback);
    }

    /**
     * This blocks until the response arrives, so it must not run on the main thread.
     */
    public static ComicConfig fetchUserInfoSync() {
        HttpRequest request = HttpRequest.get(ApiUrls.getConfigurationUrl())
            .setSupportHttps(true);
        return (ComicConfig)WebTasks.fetchSync(request, ComicConfig.class);
    }
}
