/*
 * Defines a social sign-in contract. Login and share report back through a ResultCallback, and the
 * hosting activity's results go to onActivityResult. getName and getIcon describe the provider.
 */
package com.bravovio.thirdparty;

import callback.ResultCallback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public interface SocialLoginProvider {
    void login(Activity activity, ResultCallback callback);

    void logout(Context context);

    void share(Activity activity, ShareBundle shareBundle, ResultCallback callback);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    String getName(Context context);

    int getIcon(Context context);
}
