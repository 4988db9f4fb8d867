// Stand-in for the TopOn (AnyThink) SDK's image view of a native ad: it keeps the image's address and
// shows a plain grey placeholder (no image is fetched here).
package com.anythink.nativead.api;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

public class ATNativeImageView extends ImageView {
    public ATNativeImageView(Context context) {
        super(context);
    }

    public void setImage(String url) {
        setContentDescription(url);
        setBackgroundColor(Color.LTGRAY);
    }
}
