package com.bravovio.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens another app's link: its own page when something on the device handles it, else its
 * download link, offered under the app's name.
 */
public final class AppLinkHelper {

    private AppLinkHelper() {
    }

    public static void open(Context context, String url, String downloadUrl, String name) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url == null ? "" : url));
        if (TextUtils.isEmpty(url) || intent.resolveActivity(context.getPackageManager()) == null) {
            intent = Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)), name);
        }
        context.startActivity(intent);
    }
}
