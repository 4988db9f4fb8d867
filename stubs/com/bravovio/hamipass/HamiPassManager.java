// Stand-in for the Hami Pass carrier sign-in SDK. No carrier network can be had here: every
// sign-in attempt fails, and the listener is told so.
package com.bravovio.hamipass;

import android.content.Context;

public final class HamiPassManager {
    public static final int ERROR_UNAVAILABLE = -1;

    private static HamipassListener listener;

    private HamiPassManager() {
    }

    public static void init(Context context, int env) {
    }

    public static void setListener(HamipassListener hamipassListener) {
        listener = hamipassListener;
    }

    public static void refreshAuth(Context context) {
        if (listener != null) {
            listener.onFailed(ERROR_UNAVAILABLE, "carrier sign-in unavailable");
        }
    }
}
