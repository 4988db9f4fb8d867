// Stand-in for the TopOn (AnyThink) SDK's native ad content: a plain placeholder ad with a title, a
// line of text and a call to action, and no images or media.
package com.anythink.nativead.api;

import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.api.IATThirdPartyMaterial;

import java.util.List;

public class ATNativeMaterial implements IATThirdPartyMaterial {
    private final String placementId;

    ATNativeMaterial(String placementId) {
        this.placementId = placementId;
    }

    public String getTitle() {
        return "Ad";
    }

    public String getDescriptionText() {
        return "Native ad " + placementId;
    }

    public View getAdIconView() {
        return null;
    }

    public String getIconImageUrl() {
        return null;
    }

    public String getCallToActionText() {
        return "Open";
    }

    public View getAdMediaView(ViewGroup parent) {
        return null;
    }

    public int getMainImageHeight() {
        return 0;
    }

    public int getMainImageWidth() {
        return 0;
    }

    public List<String> getImageUrlList() {
        return null;
    }

    public String getMainImageUrl() {
        return null;
    }
}
