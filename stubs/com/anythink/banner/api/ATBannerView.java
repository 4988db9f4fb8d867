// Stand-in for the TopOn (AnyThink) SDK's banner view: loadAd() loads at once (reported on the main
// looper, as the SDK reports) and fills the view with a plain placeholder banner; the banner is
// reported shown once it is on screen, and a tap on it is reported as a click.
package com.anythink.banner.api;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;

public class ATBannerView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String placementId;
    private ATBannerExListener listener;
    private boolean loaded;
    private boolean shown;

    public ATBannerView(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setBannerAdListener(ATBannerExListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        removeAllViews();
        TextView banner = new TextView(getContext());
        banner.setText("Ad: banner " + placementId);
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(Color.rgb(30, 90, 160));
        banner.setGravity(Gravity.CENTER);
        banner.setOnClickListener(v -> {
            if (listener != null) {
                listener.onBannerClicked(new ATAdInfo());
            }
        });
        addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        handler.post(() -> {
            loaded = true;
            if (listener != null) {
                listener.onBannerLoaded();
            }
            reportShown();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportShown();
    }

    private void reportShown() {
        if (loaded && !shown && isAttachedToWindow()) {
            shown = true;
            if (listener != null) {
                listener.onBannerShow(new ATAdInfo());
            }
        }
    }
}
