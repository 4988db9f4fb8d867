package app.account;

import android.content.Context;

import com.bravovio.web.HttpRequest;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebTasks;

import api.ApiUrls;
import app.account2.ProfileResponse;
import app.account2.UserSession;

/**
 * The signed-in account on this device and its profile on the server.
 */
public final class AccountApi {
    private AccountApi() {
    }

    /** Whether an account is signed in on this device. */
    public static boolean isLoggedIn(Context context) {
        return UserSession.isLoggedIn();
    }

    /** Forgets the stored account (no access token is left). */
    public static void clearLocalAccount(Context context) {
        UserSession.getInstance().clear(context);
    }

    /** Fetches the profile of the stored token and keeps it; run off the main thread. */
    public static void syncLocalAccount(Context context) {
        Object result = WebTasks.fetchSync(HttpRequest.get(ApiUrls.getProfileUrl()), ProfileResponse.class);
        if (result instanceof ProfileResponse) {
            ProfileResponse profile = (ProfileResponse) result;
            if (profile.isSuccess() && profile.data != null) {
                UserSession.getInstance().setProfile(context, profile.data);
            }
        }
    }

    /** Fetches the profile of the stored token; the callback gets a ProfileResponse. */
    public static void refreshSession(ResponseCallback callback) {
        WebTasks.fetchWithCallback(HttpRequest.get(ApiUrls.getProfileUrl()), ProfileResponse.class, callback);
    }
}
