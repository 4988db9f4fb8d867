// Stand-in for the AdColony SDK's ad (com.jirbo.adcolony.g, short name as its callers use it): what became of one
// showing of a zone's video.
package com.jirbo.adcolony;

public class g {
    final String zoneId;
    boolean shown;
    boolean skipped;

    g(String zoneId) {
        this.zoneId = zoneId;
    }

    /** Whether the ad was shown. */
    public boolean a() {
        return shown;
    }

    /** Whether the ad couldn't be shown (its zone wasn't ready). */
    public boolean b() {
        return !shown;
    }

    /** Whether the viewer closed the video before its end. */
    public boolean c() {
        return skipped;
    }

    /** The ad's zone. */
    public String d() {
        return zoneId;
    }
}
