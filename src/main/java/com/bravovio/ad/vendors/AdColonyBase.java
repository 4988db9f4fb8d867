/*
 * Shared logic for AdColony ads. The constructor splits the config, calls f.a with the activity, a
 * fixed option string, the app id and the zone, and passes this object to f.a. If f.c(zoneId)
 * already returns "active", it reports received at once and, with autoShow on, shows the ad
 * through a new t. Otherwise a 5-second timeout runs until the a(boolean, String) callback reports
 * this zone active. From then on, the received and timedOut flags let only one of received or
 * failed be reported, and the a(g) and b(g) callbacks report hidden, failed or shown.
 */
package com.bravovio.ad.vendors;

import android.app.Activity;
import android.os.Handler;

import com.jirbo.adcolony.f;
import com.jirbo.adcolony.g;
import com.jirbo.adcolony.h;
import com.jirbo.adcolony.i;
import com.jirbo.adcolony.t;
import com.bravovio.ad.AdBaseView;
import com.bravovio.ad.AdListener;

/**
 * Base for AdColony ads configured with "appId,zoneId".
 */
public abstract class AdColonyBase extends AdBaseView implements h, i {

    /**
     * When true, the ad is shown as soon as it is available, either in the constructor or in
     * a(boolean, String).
     */
    private boolean autoShow;
    /**
     * Set by the timeout; after that, an active-zone callback is ignored, so no received follows a
     * failure.
     */
    private boolean timedOut;
    /**
     * Keeps received from being reported twice, whether the first report came from the constructor
     * or from an earlier callback.
     */
    private boolean received;
    private Handler timeoutHandler;

    protected Activity activity;
    protected String zoneId;

    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            timedOut = true;
            if (listener != null) {
                listener.onAdFailed(adType, 0);
            }
        }
    };

    protected AdColonyBase(int adType, String appIdAndZoneId, boolean autoShow, Activity activity, AdListener listener) {
        super(adType, listener);

        this.activity = activity;

        // Example: "app1,zone9" gives app id app1 and zone zone9, while "app1" alone uses app1 for
        // both; any fields after the second are ignored.
        String[] strings = appIdAndZoneId.split(",");
        String appId = strings[0];
        this.zoneId = strings.length > 1 ? strings[1] : strings[0];

        f.a(activity, "version:1.0,store:google", appId, zoneId);

        f.a(this);

        timedOut = false;

        this.autoShow = autoShow;
        // If the zone is already "active", received is reported synchronously, before the
        // constructor returns, and no timeout is posted, so timeoutHandler stays null.
        if (f.c(zoneId).equals("active")) {
            received = true;
            if (this.listener != null) {
                this.listener.onAdReceived(this.adType);
            }
            if (autoShow) {
                new t(zoneId).a(this).i();
            }
        } else {
            //timeout for 5 seconds
            timeoutHandler = new Handler();
            // new Handler() binds to the constructing thread's looper, so this path requires a
            // thread that has one; 5000 ms is 5 s.
            timeoutHandler.postDelayed(timeoutTask, 5000L);
        }
    }

    @Override
    public void onResume() {
        f.a(activity);
    }

    @Override
    public void onPause() {
        f.c();
    }

    @Override
    public void release() {
        // Unregisters this object before super.release runs.
        f.b(this);

        f.f();
        super.release();
    }

    ////////////////////////////////////////////////////////
    //h callback
    @Override
    public void a(boolean isActive, String zoneId) {
        // Acts only on this.zoneId, and reports loaded only once.
        if (isActive && !timedOut && !received && this.zoneId.equals(zoneId)) {
            received = true;
            if (timeoutHandler != null) {
                timeoutHandler.removeCallbacks(timeoutTask);
            }

            if (listener != null) {
                listener.onAdReceived(adType);
            }
            if (autoShow) {
                new t(this.zoneId).a(this).i();
            }
        }
    }

    ////////////////////////////////////////////////////////
    //i callback
    @Override
    public void a(g t) {
        // Reported as hidden when t.a() or t.c() is true, watched to its end when shown and not
        // skipped. Anything else, including a null t, is reported as failure with code 0.
        if (t != null && (t.a() || t.c())) {
            if (listener != null) {
                //broadcast hidden
                listener.onAdStateChanged(adType, t.a() && !t.c());
            }
        } else {
            if (listener != null) {
                //broadcast failed
                listener.onAdFailed(adType, 0);
            }
        }
    }

    @Override
    public void b(g t) {
        if (listener != null) {
            //broadcast shown
            listener.onAdShown(adType);
        }
    }

    @Override
    public boolean isReady() {
        // A zone counts as ready only when f.c returns exactly "active"; any other string means
        // not ready.
        return f.c(zoneId).equals("active");
    }

    @Override
    public boolean canShow() {
        boolean result = false;
        if (isReady()) {
            // A new t is built for each showing; true only means showing was started on a ready
            // zone.
            new t(zoneId).a(this).i();
            result = true;
        }
        return result;
    }
}
