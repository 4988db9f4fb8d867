// Stand-in for the mediation SDK's loaded native ad: plain texts for the app's own layout (no template view, no
// images fetched).
package com.mitavio.sdk.nativead;

import android.view.View;

public class AdInfo {
    private final String placementId;

    AdInfo(String placementId) {
        this.placementId = placementId;
    }

    public boolean isTemplateRender() {
        return false;
    }

    public View getView() {
        return null;
    }

    public String getTitle() {
        return "Ad " + placementId;
    }

    public String getDesc() {
        return "A placeholder native ad";
    }

    public String getCallToActionText() {
        return "Open";
    }
}
