/*
 * Fades a view in from fully transparent to opaque, cancelling any fade this helper started before
 * so one animation runs at a time.
 */
package com.sysato.comic.apps;

import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * 淡入效果助手 <br/>
 */
public class FadeInHelper {
    private AlphaAnimation animation = null;
    private AlphaAnimation fadeAnimation = null;

    /**
     * 淡入指定的View
     */
    public void fadeIn(View view, int duration) {
        if (view != null && duration >= 0) {
            if (fadeAnimation != null) {
                fadeAnimation.cancel();
            }
            fadeAnimation = new AlphaAnimation(0, 1);
            fadeAnimation.setDuration(duration);
            // Fill-after keeps the view at full opacity once the animation ends.
            fadeAnimation.setFillAfter(true);
            view.startAnimation(fadeAnimation);
        }
    }
}
