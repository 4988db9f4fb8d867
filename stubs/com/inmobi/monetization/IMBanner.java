// Stand-in for the InMobi SDK's banner view: loadBanner() loads at once (reported on the main looper)
// and shows a plain placeholder banner (its app id as text; nothing fetched); a tap is reported as an
// interaction. Refreshes are not run.
package com.inmobi.monetization;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import java.util.HashMap;

public class IMBanner extends TextView {
    private final String appId;
    private IMBannerListener listener;

    public IMBanner(Activity activity, String appId, int slotSize) {
        super(activity);
        this.appId = appId;
        setBackgroundColor(Color.rgb(30, 50, 90));
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setOnClickListener(v -> {
            if (listener != null) listener.onBannerInteraction(this, new HashMap<>());
        });
    }

    public void setIMBannerListener(IMBannerListener listener) {
        this.listener = listener;
    }

    public void setRefreshInterval(int seconds) {
    }

    public void loadBanner() {
        new Handler(Looper.getMainLooper()).post(() -> {
            setText("Ad: banner " + appId);
            if (listener != null) listener.onBannerRequestSucceeded(this);
        });
    }
}
