// Stand-in for the TopOn (AnyThink) SDK's content of a native ad.
package com.anythink.core.api;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public interface IATThirdPartyMaterial {
    String getTitle();

    String getDescriptionText();

    View getAdIconView();

    String getIconImageUrl();

    String getCallToActionText();

    View getAdMediaView(ViewGroup parent);

    int getMainImageHeight();

    int getMainImageWidth();

    List<String> getImageUrlList();

    String getMainImageUrl();
}
