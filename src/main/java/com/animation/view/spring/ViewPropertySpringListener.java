package com.animation.view.spring;

import android.util.Property;
import android.view.View;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;

/**
 * Drives one property of a view (such as View.SCALE_X) with a spring's current value.
 */
public class ViewPropertySpringListener extends SimpleSpringListener {
    private final View view;
    private final Property<View, Float> property;

    public ViewPropertySpringListener(View view, Property<View, Float> property) {
        this.view = view;
        this.property = property;
    }

    @Override
    public void onSpringUpdate(Spring spring) {
        property.set(view, (float) spring.getCurrentValue());
    }
}
