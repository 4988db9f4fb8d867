/*
 * Linear layout manager with the preload behavior above whose vertical scrolling can be switched
 * off at runtime.
 */
package com.sysato.comic.layouts.layoutManager;

import android.content.Context;

public class ReadLinearLayoutManager extends PreloadSpeedyLinearLayoutManager {
    private boolean scrollEnabled = true;

    public ReadLinearLayoutManager(Context context) {
        super(context);
    }

    public void setScrollEnabled(boolean flag) {
        scrollEnabled = flag;
    }

    @Override
    public boolean canScrollVertically() {
        // False blocks vertical scrolling whatever the orientation allows.
        return scrollEnabled && super.canScrollVertically();
    }
}
