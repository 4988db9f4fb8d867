package app.storage;

import android.content.Context;

/**
 * The signed-in user as the settings keep it between launches.
 */
public final class UserStore {
    private static UserStore instance;

    private UserStore(Context context) {
        Preferences.init(context);
    }

    public static synchronized UserStore getInstance(Context context) {
        if (instance == null) {
            instance = new UserStore(context);
        }
        return instance;
    }

    /** The stored user id, or an empty string when no one is signed in. */
    public String getUserId() {
        int userId = Preferences.getInt("user_id", -1);
        return userId > 0 ? String.valueOf(userId) : "";
    }
}
