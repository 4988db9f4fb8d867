/*
 * Stand-in for the uCrop library (the registry does not serve it): the members the app calls. The
 * crop is done for real, without the library's editor: UCropActivity cuts the largest centred part
 * of the asked aspect ratio, scales it down to the asked size and writes it to the output as JPEG.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class UCrop {
    public static final int REQUEST_CROP = 69;

    private final Intent intent = new Intent();

    private UCrop(Uri source, Uri destination) {
        intent.setData(source);
        intent.putExtra(UCropActivity.EXTRA_OUTPUT, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        intent.putExtra(UCropActivity.EXTRA_ASPECT, x / y);
        return this;
    }

    public UCrop withMaxResultSize(int width, int height) {
        intent.putExtra(UCropActivity.EXTRA_MAX_WIDTH, width);
        intent.putExtra(UCropActivity.EXTRA_MAX_HEIGHT, height);
        return this;
    }

    /** Opens the crop; its answer comes to the activity's onActivityResult under REQUEST_CROP. */
    public void start(Activity activity) {
        intent.setClass(activity, UCropActivity.class);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }
}
