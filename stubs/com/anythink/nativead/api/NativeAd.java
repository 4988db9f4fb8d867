// Stand-in for the TopOn (AnyThink) SDK's loaded native ad: its content is a plain placeholder
// (ATNativeMaterial); once prepared in its view it is reported as seen, and a tap on one of its
// click views is reported as a click.
package com.anythink.nativead.api;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.anythink.core.api.ATAdInfo;

public class NativeAd {
    private final ATNativeMaterial material;
    private ATNativeEventExListener listener;
    private boolean destroyed;

    NativeAd(String placementId) {
        material = new ATNativeMaterial(placementId);
    }

    public void setNativeEventListener(ATNativeEventExListener listener) {
        this.listener = listener;
    }

    public boolean isNativeExpress() {
        return false;
    }

    public ATNativeMaterial getAdMaterial() {
        return destroyed ? null : material;
    }

    public void renderAdContainer(ATNativeView view, View content) {
        view.removeAllViews();
        if (content != null) {
            view.addView(content);
        }
    }

    public void prepare(final ATNativeView view, ATNativePrepareInfo info) {
        if (info != null) {
            for (View clickView : info.clickViews) {
                clickView.setOnClickListener(v -> {
                    if (listener != null && !destroyed) {
                        listener.onAdClicked(view, new ATAdInfo());
                    }
                });
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null && !destroyed) {
                listener.onAdImpressed(view, new ATAdInfo());
            }
        });
    }

    public void destory() {
        destroyed = true;
        listener = null;
    }
}
