/*
 * createView builds a view for a view type, and renderAdView fills such a view from an adapter of
 * type T.
 */
package com.torvanix.nativead.api;

import android.content.Context;
import android.view.View;

import com.torvanix.nativead.unitgroup.NativeAdAdapter;

public abstract interface TorvaNixNativeAdRenderer<T extends NativeAdAdapter> {
    public abstract View createView(Context context, int viewType);

    public abstract void renderAdView(View view, T adapter);
}
