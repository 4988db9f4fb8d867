// Stand-in for the Smaato (SOMA) SDK's base of its ad views: the settings of the ad it loads, and a
// load that answers at once (on the main looper, as the SDK answers) as a successful placeholder ad.
package com.smaato.soma;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.smaato.soma.bannerutilities.constant.BannerStatus;

import java.util.ArrayList;
import java.util.List;

public class BaseView extends FrameLayout {
    private final AdSettings adSettings = new AdSettings();
    final List<AdListenerInterface> listeners = new ArrayList<>();

    public BaseView(Context context) {
        super(context);
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public void addAdListener(AdListenerInterface listener) {
        listeners.add(listener);
    }

    /** Loads a placeholder ad: onLoaded fills it in, then the listeners hear of it. */
    protected void load(Runnable onLoaded) {
        new Handler(Looper.getMainLooper()).post(() -> {
            onLoaded.run();
            ReceivedBannerInterface received = new ReceivedBannerInterface() {
                public BannerStatus getStatus() {
                    return BannerStatus.SUCCESS;
                }

                public String getErrorCode() {
                    return null;
                }

                public String getErrorMessage() {
                    return null;
                }
            };
            for (AdListenerInterface listener : new ArrayList<>(listeners)) {
                listener.onReceiveAd(new AdDownloaderInterface() {
                }, received);
            }
        });
    }

    public void destroy() {
        listeners.clear();
    }
}
