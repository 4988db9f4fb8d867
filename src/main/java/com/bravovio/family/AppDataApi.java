package com.bravovio.family;

import com.bravovio.family.model.FamilyApps;
import com.bravovio.family.model.Suggestions;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebTasks;

import api.RequestCodes;

/**
 * The family page's requests: the sister apps and the suggested apps for this app's package, each
 * answered on the main thread under the caller's request code.
 */
public final class AppDataApi {

    private AppDataApi() {
    }

    public static void requestFamilyApps(String packageName, boolean tablet, int requestCode, ResponseCallback callback) {
        request("family/apps", packageName, tablet, FamilyApps.class, requestCode, callback);
    }

    public static void requestSuggestions(String packageName, boolean tablet, int requestCode, ResponseCallback callback) {
        request("family/suggestions", packageName, tablet, Suggestions.class, requestCode, callback);
    }

    private static void request(String path, String packageName, boolean tablet, Class<?> type, int requestCode, ResponseCallback callback) {
        HttpRequest request = HttpRequest.get(RequestCodes.getApiBaseUrl() + path)
                .addQuery("package_name", packageName)
                .addQuery("is_tablet", tablet ? 1 : 0)
                .setSupportHttps(true);
        WebTasks.fetchWithCallbackFlags(request, type, callback, requestCode, null);
    }
}
