// Stand-in for the Facebook SDK's entry point: nothing to set up, no Facebook server here.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
