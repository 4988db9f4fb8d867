// Stand-in for Fresco's animated-image module (com.facebook.fresco:animated-drawable), which the
// registry doesn't serve: a listener told when an animated image stops.
package com.facebook.fresco.animation.drawable;

import android.graphics.drawable.Drawable;

public class BaseAnimationListener {
    public void onAnimationStop(Drawable drawable) {
    }
}
