// Stand-in for the TopOn (AnyThink) ad SDK's entry point: initialising takes the app's ids and
// needs no ad server here.
package com.anythink.core.api;

import android.content.Context;

public class ATSDK {
    public static void init(Context context, String appId, String appKey) {
    }
}
