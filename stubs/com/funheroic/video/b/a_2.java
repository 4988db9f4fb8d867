// Stand-in for the MobPower SDK's rewarded video (com.funheroic.video.b.a_2, the name its callers use): a() loads on
// the main looper; c() plays a plain placeholder video over the activity (adstub.AdPanel), reported started, then
// complete only once it has played to its end, a tap as a click, Close as closed with its play status.
package com.funheroic.video.b;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import adstub.AdPanel;

public class a_2 {
    private final Activity activity;
    private final String unitId;
    private c listener;
    private boolean ready;

    public a_2(Activity activity, String unitId) {
        this.activity = activity;
        this.unitId = unitId;
    }

    /** Sets the listener. */
    public void a(c listener) {
        this.listener = listener;
    }

    /** Loads the video. */
    public void a() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = true;
            if (listener != null) listener.a();
        });
    }

    /** Whether a video is ready. */
    public boolean b() {
        return ready;
    }

    /** Plays the video. */
    public void c() {
        if (!ready) return;
        ready = false;
        AdPanel.show(activity, "rewarded video " + unitId, true, new AdPanel.Events() {
            @Override
            public void clicked() {
                if (listener != null) listener.d();
            }

            @Override
            public void ended() {
                if (listener != null) listener.c();
            }

            @Override
            public void closed(boolean ended) {
                d info = new d();
                info.a = ended ? 1 : 0;
                info.b = true;
                if (listener != null) listener.a(info);
            }
        });
        if (listener != null) listener.b();
    }
}
