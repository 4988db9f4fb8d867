/*
 * Loads configuration data in three ways: two asynchronous requests that report to a callback, one
 * synchronous request that returns ApiConfiguration, and one read of the stored ApiConfiguration
 * that sends no request.
 */
package app.session;

import app.home.model.ConfigResult;

import com.bravovio.web.HttpRequest;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebTasks;

import com.sysato.comic.configure.models.ApiConfiguration;
import api.ApiUrls;

public abstract class UserApi {
    public static void loadUserInfoRefresh(ResponseCallback callback) {
        // The result is parsed as ConfigResult, not ApiConfiguration, even though the other methods
        // here use ApiConfiguration.
        HttpRequest request = HttpRequest.get(ApiUrls.getConfigIndexUrl()).setRefresh(true);
        WebTasks.fetchWithCallback(request, ConfigResult.class, callback);
    }

    /**
     * Reads the stored ApiConfiguration instead of sending a request.
     */
    public static ApiConfiguration getUserInfoSync() {
        // The cast throws ClassCastException if loadStored hands back anything other than an
        // ApiConfiguration.
        return (ApiConfiguration)WebTasks.loadStored(ApiConfiguration.class, false);
    }

    public static void loadUserInfo(ResponseCallback callback) {
        HttpRequest request = HttpRequest.get(ApiUrls.getConfigurationUrl()).setSupportHttps(true);
        WebTasks.fetchWithCallback(request, ApiConfiguration.class, callback);
    }

    /**
     * Blocking counterpart of loadUserInfo, with the same URL and HTTPS flag; it returns the
     * parsed result to the caller instead of invoking a callback.
     */
    public static ApiConfiguration fetchUserInfoSync() {
        HttpRequest request = HttpRequest.get(ApiUrls.getConfigurationUrl())
            .setSupportHttps(true);
        return (ApiConfiguration)WebTasks.fetchSync(request, ApiConfiguration.class);
    }
}
