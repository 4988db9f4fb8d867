/*
 * Turns AppBarLayout scroll offsets into three states and calls onStateChanged only when the new
 * state differs from the one last stored in state: offset 0 is expanded, an offset whose magnitude
 * reaches the total scroll range is collapsed, and anything between is idle.
 */
package com.sysato.comic.apps.detail;

import com.google.android.material.appbar.AppBarLayout;

/**
 * 监听Toolbar状态
 *
 */
public abstract class AppToolbarStateListener implements AppBarLayout.OnOffsetChangedListener {

    /**
     * Starts as IDLE, so the first offset that is neither fully expanded nor fully collapsed
     * raises no callback.
     */
    public State state = State.IDLE;
    public enum State {
        /**
         * 展开态
         */
        EXPANDED,
        /**
         * 折叠态
         */
        COLLAPSED,
        /**
         * 中间态
         */
        IDLE
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        if (offset == 0) {
            if (state != State.EXPANDED) {
                onStateChanged(State.EXPANDED);
            }
            state = State.EXPANDED;
        } else if (Math.abs(offset) >= appBarLayout.getTotalScrollRange()) {
            if (state != State.COLLAPSED) {
                onStateChanged(State.COLLAPSED);
            }
            state = State.COLLAPSED;
        } else {
            if (state != State.IDLE) {
                onStateChanged(State.IDLE);
            }
            state = State.IDLE;
        }
    }


    public abstract void onStateChanged(State state);
}
