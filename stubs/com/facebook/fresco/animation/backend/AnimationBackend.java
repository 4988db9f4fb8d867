// Stand-in for Fresco's animated-image module (com.facebook.fresco:animated-drawable), which the
// registry doesn't serve: the backend of an animated image, as far as the app calls it.
package com.facebook.fresco.animation.backend;

public interface AnimationBackend {
    /** How often the animation plays; 0 means forever. */
    int getLoopCount();
}
