/*
 * Turns an AppBarLayout's raw vertical offsets into three states and calls the abstract
 * onStateChanged only when the state actually changes. The last reported state is kept in a
 * private field.
 */
package app.evaluation;

import com.google.android.material.appbar.AppBarLayout;

public abstract class AppBarStateListener implements AppBarLayout.OnOffsetChangedListener {

    /**
     * Starting at IDLE means a first offset in the middle range fires nothing.
     */
    private OffsetState state = OffsetState.IDLE;

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Zero is checked first, so an app bar with a scroll range of 0 reports EXPANDED, not
        // COLLAPSED. With a range of 300, an offset of -300 gives COLLAPSED and -150 gives IDLE.
        if (verticalOffset == 0) {
            if (state != OffsetState.EXPANDED) {
                onStateChanged(appBarLayout, OffsetState.EXPANDED);
            }
            state = OffsetState.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            if (state != OffsetState.COLLAPSED) {
                onStateChanged(appBarLayout, OffsetState.COLLAPSED);
            }
            state = OffsetState.COLLAPSED;
        } else {
            if (state != OffsetState.IDLE) {
                onStateChanged(appBarLayout, OffsetState.IDLE);
            }
            state = OffsetState.IDLE;
        }
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, OffsetState offsetState);

    public enum OffsetState {
        EXPANDED, COLLAPSED, IDLE;
    }

}
