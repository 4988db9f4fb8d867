/*
 * Hosts a rendered native ad view and reports it as shown once it is both bound and attached to a
 * window. bindAd strips old click listeners and children, then adds the new view, inside the
 * adapter's custom container when one is given. It tracks the show at once if attached, or leaves
 * that to onAttachedToWindow. The rendered flag keeps each bind from being tracked more than once.
 */
package com.torvanix.nativead.api;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torvanix.nativead.unitgroup.NativeAdAdapter;

/**
 * NativeAdView
 */
public class TorvaNixNativeAdView extends FrameLayout {

    private static final String TAG              = "TorvaNixNativeAdView";

    NativeAd nativeAd;
    NativeAdAdapter adapter;
    ViewGroup customAdContainer;
    boolean attached;
    boolean rendered;
    /**
     * Default only until the constructor replaces it with the device's scaled touch slop.
     */
    int touchSlop = 10;

    public TorvaNixNativeAdView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    protected final void bindAd(NativeAd nativeAd, final View view) {
        // Listeners are cleared across the old view tree, walking every nested ViewGroup, before
        // its views are removed.
        clearClickListeners(this);
        if (this.customAdContainer != null) {
            this.customAdContainer.removeAllViews();
        }
        removeAllViews();

        this.nativeAd = nativeAd;
        this.adapter = nativeAd.adapter;
        try {
            // Adapter cleanup failures are printed and ignored, so binding continues.
            this.adapter.clear(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.customAdContainer = this.adapter.getCustomAdContainer();
        if (this.customAdContainer == null) {
            addView(view);
        } else {
            this.customAdContainer.addView(view);
            addView(this.customAdContainer);
        }

        // Reset on each bind so the new ad is tracked once, either here or on the next attach.
        this.rendered = false;
        if (this.attached) {
            this.rendered = true;
            this.nativeAd.trackShown(this);
        }
    }

    private void clearClickListeners(ViewGroup viewGroup) {

        for (int i = 0; i < viewGroup.getChildCount(); ++i) {
            View view = viewGroup.getChildAt(i);
            view.setOnClickListener(null);
            if (view instanceof ViewGroup) {
                clearClickListeners((ViewGroup) view);
            } else {
                view.setOnClickListener(null);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        this.attached = true;
        // Covers a bind made while detached; rendered is set here, so a later re-attach does not
        // track again.
        if ((!this.rendered) && (this.nativeAd != null)) {
            this.rendered = true;
            this.nativeAd.trackShown(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        this.attached = false;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {

        // Declared final so subclasses cannot intercept touches; it only delegates.
        return super.dispatchTouchEvent(ev);
    }

}
