// Stand-in for the Appnext SDK's entry point: init takes the call (see RewardedVideo).
package com.appnext.base;

import android.content.Context;

public final class Appnext {
    private Appnext() {
    }

    public static void init(Context context) {
    }
}
