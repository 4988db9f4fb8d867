// Stand-in for the MobPower SDK's setup entry (com.funheroic.core.api.e, short name as its callers use it): takes the
// orientation and the app's id and key; there is no ad server to register with.
package com.funheroic.core.api;

import android.content.Context;

public final class e {
    private e() {
    }

    /** Sets the orientation the ads are laid out for. */
    public static void a(Context context, int orientation) {
    }

    /** Sets up the SDK with the app's id and key. */
    public static void a(Context context, String appId, String appKey) {
    }
}
