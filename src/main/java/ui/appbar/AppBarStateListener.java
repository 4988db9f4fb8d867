/*
 * Turns AppBarLayout offset callbacks into EXPANDED, COLLAPSED or IDLE and calls onStateChanged
 * only when that state differs from the last one.
 */
package ui.appbar;

import com.google.android.material.appbar.AppBarLayout;

public abstract class AppBarStateListener implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
        EXPANDED, COLLAPSED, IDLE
    }

    /**
     * Starts as IDLE, so a first partly scrolled offset reports nothing.
     */
    private State state = State.IDLE;

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // With a total scroll range of 300, offset 0 gives EXPANDED, -300 or beyond gives
        // COLLAPSED, and -120 gives IDLE.
        if (verticalOffset == 0) {
            if (state != State.EXPANDED) {
                onStateChanged(appBarLayout, State.EXPANDED);
            }
            state = State.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            if (state != State.COLLAPSED) {
                onStateChanged(appBarLayout, State.COLLAPSED);
            }
            state = State.COLLAPSED;
        } else {
            // Repeated offsets within the same band fire no callback.
            if (state != State.IDLE) {
                onStateChanged(appBarLayout, State.IDLE);
            }
            state = State.IDLE;
        }
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);
}
