/*
 * Tracks the hide state of a panel view and makes its visibility and measurement follow it. The
 * owning view calls shouldSkipVisibility before applying a visibility change and
 * processMeasureSpecs while measuring. handleHide sets the hidden flag, so the next measure forces
 * the view gone at zero size, and a request for VISIBLE clears the flag again.
 */
package ui.panel;

import visibility.Visibility;

import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import cn.dreamtobe.kpswitch.R;

public class PanelViewHelper implements Visibility {
    private boolean hidden = false;
    private boolean keepHidden = false;
    private final int[] measuredSize = new int[2];

    private boolean showing = false;

    private final View view;

    public PanelViewHelper(View view, AttributeSet attrs) {
        this.view = view;
        if(attrs == null) return;
        TypedArray ta = null;
        try {
            // Reads a boolean styleable attribute into keepHidden with false as default, and the
            // finally block recycles the TypedArray even if reading throws.
            ta = view.getContext().obtainStyledAttributes(attrs, R.styleable.a);
            keepHidden = ta.getBoolean(R.styleable.b, false);
        } finally {
            if(ta != null) ta.recycle();
        }
    }

    @Override
    public void handleHide() {
        hidden = true;
    }

    @Override
    public void handleShow() {
        // Always throws, so showing must go through the panel view's own setVisibility.
        throw new IllegalAccessError("You can't invoke handle show in handler, please instead of " +
                "handling in the panel layout, maybe just need invoke super.setVisibility(View.VISIBLE)");
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    /**
     * Returns true when the change need not be applied: the requested value already matches, or
     * the panel is showing and VISIBLE is requested. A VISIBLE request clears hidden first in
     * every case.
     */
    public boolean shouldSkipVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            hidden = false;
        }

        if (visibility == view.getVisibility()) return true;

        if (isShowing() && visibility == View.VISIBLE) return true;

        return false;
    }

    public int[] processMeasureSpecs(int widthMeasureSpec, int heightMeasureSpec) {
        // While hidden, the panel is gone and measured with zero size.
        if (hidden) {
            view.setVisibility(View.GONE);
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY);
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY);
        }

        // Stores the specs in the shared array, which is overwritten on each call, so callers must
        // read it before the next measure.
        measuredSize[0] = widthMeasureSpec;
        measuredSize[1] = heightMeasureSpec;

        return measuredSize;
    }

    public void setKeepHidden(boolean keepHidden) {
        this.keepHidden = keepHidden;
    }

    @Override
    public boolean isVisible() {
        return !hidden;
    }
}
