package com.sysato.comic.d.pay;

import android.app.Activity;
import android.content.Intent;

import com.sysato.comic.R;
import com.sysato.comic.payment.PayGoogleActivity;

import app.account2.UserSession;

public class PayLauncher {
    /**
     * Opens the coin shop (the live payment/PayGoogleActivity; kun/PayGoogleActivity is its older copy).
     * Does nothing when no user is logged in. The caller gets a result only through
     * onActivityResult with request code 1000.
     */
    public static void launch(Activity activity, String url, int title) {
        if (UserSession.isLoggedIn()) {
            Intent intent = new Intent();
            intent.setClass(activity, PayGoogleActivity.class);
            intent.putExtra("web_view_url", url);
            intent.putExtra("title_text", title);
            intent.putExtra("user_token", UserSession.getInstance().accessToken);
            activity.startActivityForResult(intent, 1000);
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }
}
