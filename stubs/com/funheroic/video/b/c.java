// Stand-in for the MobPower SDK's rewarded-video listener (com.funheroic.video.b.c, short names as its callers use them).
package com.funheroic.video.b;

import com.funheroic.core.api.b;

public interface c {
    void installedCallback();

    /** Loaded. */
    void a();

    /** The video started. */
    void b();

    /** The video played to its end. */
    void c();

    /** Closed. */
    void a(d closeInfo);

    /** Failed. */
    void a(b error);

    /** Clicked. */
    void d();

    /** The server-side reward check's answer. */
    void a(boolean rewarded);

    /** The video resumed. */
    void e();

    /** The video paused. */
    void f();
}
