package app.version;

import com.bravovio.web.HttpRequest;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebTasks;

import api.ApiUrls;
import app.home.model.VersionResult;

/**
 * Asks the configuration server for the newest app version: the one that must be installed, and
 * the one that is offered.
 */
public final class VersionChecker {
    private VersionChecker() {
    }

    public static void checkForceVersion(ResponseCallback callback) {
        WebTasks.fetchWithCallback(HttpRequest.get(ApiUrls.getForcedUpdateUrl()), VersionResult.class, callback);
    }

    public static void checkVersion(ResponseCallback callback) {
        WebTasks.fetchWithCallback(HttpRequest.get(ApiUrls.getAppVersionUrl()), VersionResult.class, callback);
    }
}
