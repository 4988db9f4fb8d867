// Stand-in for the GDT ad SDK's banner: loadAD() loads on the main looper and shows a plain placeholder banner
// (reported received, then seen); a tap is a click.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BannerView extends FrameLayout {
    private final String posId;
    private BannerADListener listener;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
        this.posId = posId;
        setOnClickListener(v -> {
            if (listener != null) listener.onADClicked();
        });
    }

    public void setRefresh(int seconds) {
    }

    public void setADListener(BannerADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(() -> {
            removeAllViews();
            TextView label = new TextView(getContext());
            label.setText("Ad: banner " + posId);
            label.setTextColor(Color.WHITE);
            setBackgroundColor(Color.rgb(30, 50, 90));
            addView(label, new LayoutParams(-2, -2, Gravity.CENTER));
            if (listener != null) {
                listener.onADReceiv();
                listener.onADExposure();
            }
        });
    }
}
