// Stand-in for fresco-helper's PhotoX picture viewer (the library isn't served): with(activity)
// .setOriginalUrl(url).start() shows the picture over the screen, loaded through Fresco; a tap closes it.
// Its open animation and drag-to-close aren't drawn here.
package com.facebook.fresco.helper.photoview;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.facebook.drawee.view.SimpleDraweeView;

public final class PhotoX {
    private final Activity activity;
    private String url;

    private PhotoX(Activity activity) {
        this.activity = activity;
    }

    public static PhotoX with(Activity activity) {
        return new PhotoX(activity);
    }

    public PhotoX setOriginalUrl(String url) {
        this.url = url;
        return this;
    }

    public PhotoX enabledAnimation(boolean enabled) {
        return this;
    }

    public PhotoX enabledDragClose(boolean enabled) {
        return this;
    }

    public void start() {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        SimpleDraweeView picture = new SimpleDraweeView(activity);
        picture.setBackground(new ColorDrawable(Color.BLACK));
        picture.setImageURI(url);
        picture.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(picture);
        dialog.show();
    }
}
