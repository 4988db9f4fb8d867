// Stand-in for the Vpon ad SDK's banner: loadAd() loads a plain placeholder banner at once (reported on
// the main looper, as the SDK reports); a tap on it is reported as the ad opening.
package com.vpon.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class VponBanner extends TextView {
    private final VponAdSize size;
    private VponAdListener listener;
    private boolean destroyed;

    public VponBanner(Activity activity, String key, VponAdSize size) {
        super(activity);
        this.size = size;
        setText("Ad: banner " + key);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(0, 120, 90));
        setGravity(Gravity.CENTER);
        setOnClickListener(v -> {
            if (listener != null && !destroyed) {
                listener.onAdOpened();
            }
        });
    }

    public void setAdListener(VponAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(VponAdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null && !destroyed) {
                listener.onAdLoaded();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (size.width * density), widthMeasureSpec),
                resolveSize((int) (size.height * density), heightMeasureSpec));
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
    }
}
