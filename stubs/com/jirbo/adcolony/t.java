// Stand-in for the AdColony SDK's video ad (com.jirbo.adcolony.t, short name as its callers use it): i() shows the
// zone's video as a plain placeholder over the configured activity (adstub.AdPanel); it counts as skipped unless
// it has played to its end before Close.
package com.jirbo.adcolony;

import adstub.AdPanel;

public class t extends g {
    private i listener;

    public t(String zoneId) {
        super(zoneId);
    }

    public t a(i listener) {
        this.listener = listener;
        return this;
    }

    /** Shows the video; a zone that isn't active ends at once, not shown. */
    public void i() {
        if (!"active".equals(f.c(zoneId)) || f.activity == null) {
            if (listener != null) listener.a(this);
            return;
        }
        shown = true;
        AdPanel.show(f.activity, "video " + zoneId, true, ended -> {
            skipped = !ended;
            if (listener != null) listener.a(this);
        });
        if (listener != null) listener.b(this);
    }
}
