// Stand-in for the Ad2iction SDK's banner view: loadAd() loads on the main looper and shows a plain placeholder banner
// (reported loaded); a tap is a click.
package com.ad2iction.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class Ad2ictionView extends FrameLayout {
    public interface BannerAdListener {
        void onBannerLoaded(Ad2ictionView banner);

        void onBannerFailed(Ad2ictionView banner, Ad2ictionErrorCode errorCode);

        void onBannerClicked(Ad2ictionView banner);

        void onBannerExpanded(Ad2ictionView banner);

        void onBannerCollapsed(Ad2ictionView banner);
    }

    private String bannerId;
    private BannerAdListener listener;

    public Ad2ictionView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (listener != null) listener.onBannerClicked(this);
        });
    }

    public void setAdBannerId(String bannerId) {
        this.bannerId = bannerId;
    }

    public void setAdBannerSize(String size) {
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            removeAllViews();
            TextView label = new TextView(getContext());
            label.setText("Ad: banner " + bannerId);
            label.setTextColor(Color.WHITE);
            setBackgroundColor(Color.rgb(30, 50, 90));
            addView(label, new LayoutParams(-2, -2, Gravity.CENTER));
            listener.onBannerLoaded(this);
        });
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
