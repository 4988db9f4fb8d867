// Stand-in for the GDT ad SDK's native ads: loadAD(count) loads that many plain placeholder ads on the main looper.
package com.qq.e.ads.nativ;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class NativeAD {
    private final String posId;
    private final NativeAdListener listener;

    public interface NativeAdListener {
        void onADLoaded(List<NativeADDataRef> list);

        void onNoAD(int error);

        void onADStatusChanged(NativeADDataRef ad);

        void onADError(NativeADDataRef ad, int error);
    }

    public NativeAD(Activity activity, String appId, String posId, NativeAdListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * Always delivers exactly count ads and never calls onNoAD, whereas the GDT SDK can deliver
     * fewer or report that no ad was filled.
     */
    public void loadAD(int count) {
        new Handler(Looper.getMainLooper()).post(() -> {
            List<NativeADDataRef> ads = new ArrayList<>();
            for (int i = 0; i < count; i++) ads.add(new NativeADDataRef(posId));
            listener.onADLoaded(ads);
        });
    }
}
