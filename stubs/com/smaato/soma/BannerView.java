// Stand-in for the Smaato (SOMA) SDK's banner: asyncLoadNewBanner() shows a plain placeholder banner
// (loaded at once); a tap on it opens and closes its landing page (no browser here). It reloads no ad.
package com.smaato.soma;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class BannerView extends BaseView {
    private BannerStateListener stateListener;
    private int gravity;

    public BannerView(Context context) {
        super(context);
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setBannerStateListener(BannerStateListener listener) {
        stateListener = listener;
    }

    public void setAutoReloadFrequency(int seconds) {
    }

    public void setAutoReloadEnabled(boolean enabled) {
    }

    public void asyncLoadNewBanner() {
        load(() -> {
            removeAllViews();
            TextView banner = new TextView(getContext());
            banner.setText("Ad: banner " + getAdSettings().adspaceId);
            banner.setTextColor(Color.WHITE);
            banner.setBackgroundColor(Color.rgb(120, 60, 150));
            banner.setGravity(gravity);
            banner.setOnClickListener(v -> {
                if (stateListener != null) {
                    stateListener.onWillOpenLandingPage(this);
                    stateListener.onWillCloseLandingPage(this);
                }
            });
            addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        });
    }
}
