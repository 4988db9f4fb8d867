/*
 * Turns AppBarLayout offset callbacks into EXPANDED, COLLAPSED or IDLE and calls onStateChanged
 * only when the state differs from the last one. An offset of 0 means expanded; an absolute offset
 * at or above the total scroll range means collapsed, for example -200 with a range of 200;
 * anything in between is idle. Because the state starts as IDLE, early intermediate offsets report
 * nothing.
 */
package com.sysato.comic.evaluation;

import com.google.android.material.appbar.AppBarLayout;

public abstract class AppToolbarStateListener implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    public State state = State.IDLE;

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        if (i == 0) {
                if (state != State.EXPANDED) {

                    onStateChanged(appBarLayout, State.EXPANDED);

                }
                state = State.EXPANDED;
        } else if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
                if (state != State.COLLAPSED) {

                    onStateChanged(appBarLayout, State.COLLAPSED);

                }
                state = State.COLLAPSED;
        } else {
                if (state != State.IDLE) {

                    onStateChanged(appBarLayout, State.IDLE);

                }
                state = State.IDLE;

        }
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);
}
